/*
 * Shows two leaderboards, gold (type 0) and level (type 1), as pages of a ViewPager linked to a
 * TabLayout. Both pages use the same layout: three podium slots for the top three entries and a
 * list for the rest. The gold list is requested in onCreate; the level list is requested only when
 * its tab is first selected and stays pending until a level response succeeds. Each request stores
 * its type on the response, and onHttpResponse uses that type to choose which page to fill. A
 * single rankListEntity holds paging state from the latest response of either type, and a shared
 * scroll listener reads it to decide on preloading.
 */
package com.drasaza.market.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.UserRankEntity;
import com.drasaza.market.data.entity.UserRankListEntity;
import com.drasaza.market.http.request.UserRankRequest;
import com.drasaza.market.http.response.UserRankResponse;
import com.drasaza.market.ui.adapter.UserRankAdapter;
import com.drasaza.market.ui.adapter.ViewPagerAdapter;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.ui.widget.MyViewPager;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class UserRankingListActivity extends BaseActivity {

	private TabLayout tabLayout;
	private MyViewPager viewPager;
	private List<View> pageViews;
	private View goldPage;
	private View levelPage;
	private TextView goldFirstName;
	private TextView goldSecondName;
	private TextView goldThirdName;
	private TextView goldFirstGroupView;
	private TextView goldSecondGroupView;
	private TextView goldThirdGroupView;
	private TextView levelFirstName;
	private TextView levelSecondName;
	private TextView levelThirdName;
	private TextView levelFirstExp;
	private TextView levelSecondExp;
	private TextView levelThirdExp;
	private ListView goldListView;
	private ListView levelListView;
	/**
	 * Paging state shared by both tabs: page index, total size and the all-fetched flag come from
	 * whichever response arrived last. Its list is only cleared here, never filled.
	 */
	private UserRankListEntity rankListEntity = new UserRankListEntity();
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
		    currentPage = position;
			switch (position) {
			// Position 1 is the level page, the second view added to pageViews. It loads only
			// while levelPending is set, so it is requested once after the first success, and
			// again on each selection while it keeps failing or returns fewer than three entries.
			case 1:
				if (levelPending) {
					loadRankList(1);
				}
				break;
			default:
				break;
			}
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	private ImageView goldFirstSex;
	private ImageView goldSecondSex;
	private ImageView goldThirdSex;
	private ImageView levelFirstSex;
	private ImageView levelSecondSex;
	private ImageView levelThirdSex;
	private DynamicImageView goldFirstAvatar;
	private DynamicImageView goldSecondAvatar;
	private DynamicImageView goldThirdAvatar;
	private DynamicImageView levelFirstAvatar;
	private DynamicImageView levelSecondAvatar;
	private DynamicImageView levelThirdAvatar;
	private UserRankAdapter goldAdapter;
	private UserRankAdapter levelAdapter;
	/**
	 * Index of the selected page, 0 for gold and 1 for level, set by pageChangeListener.
	 */
	private int currentPage = 0;
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Preloads when between 1 and 8 rows remain below the visible ones and the server
			// total has not been reached. For example, total 30, first 15 and visible 8 leave 7
			// rows, so a load starts; with 0 rows left nothing is requested. Both lists share this
			// listener, and it requests the type of the list being scrolled.
			if ((totalItemCount-firstVisibleItem-visibleItemCount < 9)&&(totalItemCount - firstVisibleItem - visibleItemCount > 0) && rankListEntity != null && rankListEntity.getUserRankList().size()<rankListEntity.getTotalSize() && !rankListEntity.isHasGetAll()){
				loadRankList(view == levelListView ? 1 : 0);
			}
		}
	};
	/**
	 * Cleared only by a successful level response with more than two entries.
	 */
	private boolean levelPending = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_rankinglist);
		setupColorArea();
		initViews();
		// Only the gold list is fetched at start; the level list waits for its tab.
		loadRankList(0);
	}
	
	private void initViews() {
		viewPager = (MyViewPager) findViewById(R.id.vp);
		viewPager.addOnPageChangeListener(pageChangeListener);
		goldAdapter = new UserRankAdapter(activity);
		levelAdapter = new UserRankAdapter(activity);
		pageViews = new ArrayList<View>();
		
		// The same layout is inflated twice, so identical ids exist in both pages; every lookup
		// below goes through goldPage or levelPage, not the activity.
		goldPage = inflater.inflate(R.layout.item_user_ranking, null);
		levelPage = inflater.inflate(R.layout.item_user_ranking, null);
		pageViews.add(goldPage);
		pageViews.add(levelPage);
		List<String> titles = new ArrayList<String>();
		titles.add("金币排行");
		titles.add("等级排行");
		// The order of pageViews fixes the page positions: 0 for gold and 1 for level, matching
		// the type values passed to loadRankList.
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pageViews);
		viewPagerAdapter.setTitles(titles);
		viewPager.setAdapter(viewPagerAdapter);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
		tabLayout.setBackgroundColor(AppSettings.getSkinColor(activity));
		// When given a pager with an adapter, setupWithViewPager rebuilds the tabs from the
		// adapter's titles, which are the same two strings added above.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
	    tabLayout.setSelectedTabIndicatorHeight(DownloadFormatter.dpToPx(activity, 2.5f));
	    // Translucent white for unselected tab text, plain white for the selected tab.
	    tabLayout.setTabTextColors(Color.parseColor("#bbFFFFFF"), Color.WHITE);
		goldFirstAvatar = (DynamicImageView) goldPage.findViewById(R.id.im_first);
		goldSecondAvatar = (DynamicImageView) goldPage.findViewById(R.id.im_second);
		goldThirdAvatar = (DynamicImageView) goldPage.findViewById(R.id.im_third);
		goldFirstName = (TextView) goldPage.findViewById(R.id.tv_firstname);
		goldSecondName = (TextView) goldPage.findViewById(R.id.tv_secondname);
		goldThirdName = (TextView) goldPage.findViewById(R.id.tv_thirdname);
		goldFirstSex = (ImageView) goldPage.findViewById(R.id.im_firstSex);
		goldSecondSex = (ImageView) goldPage.findViewById(R.id.im_secondSex);
		goldThirdSex = (ImageView) goldPage.findViewById(R.id.im_thirdSex);
		goldFirstGroupView = (TextView) goldPage.findViewById(R.id.tv_usergroup1);
		goldSecondGroupView = (TextView) goldPage.findViewById(R.id.tv_usergroup2);
		goldThirdGroupView = (TextView) goldPage.findViewById(R.id.tv_usergroup3);
		goldListView = (ListView) goldPage.findViewById(R.id.lv_userlist);
		goldListView.setOnScrollListener(scrollListener);
		goldListView.setAdapter(goldAdapter);
		levelFirstAvatar = (DynamicImageView) levelPage.findViewById(R.id.im_first);
		levelSecondAvatar = (DynamicImageView) levelPage.findViewById(R.id.im_second);
		levelThirdAvatar = (DynamicImageView) levelPage.findViewById(R.id.im_third);
		levelFirstName = (TextView) levelPage.findViewById(R.id.tv_firstname);
		levelSecondName = (TextView) levelPage.findViewById(R.id.tv_secondname);
		levelThirdName = (TextView) levelPage.findViewById(R.id.tv_thirdname);
		levelFirstSex = (ImageView) levelPage.findViewById(R.id.im_firstSex);
		levelSecondSex = (ImageView) levelPage.findViewById(R.id.im_secondSex);
		levelThirdSex = (ImageView) levelPage.findViewById(R.id.im_thirdSex);
		// On the level page the group text views show experience instead.
		levelFirstExp = (TextView) levelPage.findViewById(R.id.tv_usergroup1);
		levelSecondExp = (TextView) levelPage.findViewById(R.id.tv_usergroup2);
		levelThirdExp = (TextView) levelPage.findViewById(R.id.tv_usergroup3);
		levelListView = (ListView) levelPage.findViewById(R.id.lv_userlist);
		levelListView.setOnScrollListener(scrollListener);
		levelListView.setAdapter(levelAdapter);
		ColorPressChangeTextView back = (ColorPressChangeTextView) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Type 0 asks for gold and 1 for level. The request carries only the type; storing it on the
	 * response is what lets onHttpResponse route the result to the right page.
	 */
	private void loadRankList(int type){
	    UserRankRequest rankRequest = new UserRankRequest(UserRankListEntity.class, type);
	    UserRankResponse rankResponse = new UserRankResponse();
	    rankResponse.rankType = type;
		RequestManager.execute(activity, rankRequest,rankResponse);
	}
	
	@Override
	protected void onHttpResponse(HttpResponse response) {
		// Failed tasks and other response types are dropped without a message.
		if (!(response instanceof UserRankResponse && response.getTaskError() == AsyncTask.TaskError.NONE)) {
			return;
		}
		UserRankResponse userRankResponse = (UserRankResponse) response;
		UserRankListEntity entity = (UserRankListEntity) response.getBaseEntity();
		if (entity.getCode() == 0) {
			// At least three entries are needed to fill the podium; anything shorter goes to the
			// else branch below.
			if (entity.getUserRankList().size()>2) {
			    // Paging state is overwritten from this response whatever its type, and the
			    // all-fetched flag is reset.
			    rankListEntity.setPageIndex(entity.getPageIndex());
			    rankListEntity.setTotalSize(entity.getTotalSize());
			    rankListEntity.setHasGetAll(false);
				List<UserRankEntity> rankList = entity.getUserRankList();
				// The size check above guarantees at least three entries. After the three removals
				// the list holds only the rest, so 10 entries leave 7 for the adapter.
				UserRankEntity userOne = rankList.get(0);
				UserRankEntity userTwo = rankList.get(1);
				UserRankEntity userThird = rankList.get(2);
				rankList.remove(0);
				rankList.remove(0);
				rankList.remove(0);
				// The level page's podium and list are filled only for type 1; clearing
				// levelPending stops later tab selections from reloading it.
				if (userRankResponse.rankType == 1) {
				    levelPending = false;
				    levelFirstAvatar.setNeedCircle(true);
				    registerImageView(levelFirstAvatar);
	                levelFirstAvatar.loadImage(userOne.getAvatar());
	                levelSecondAvatar.setNeedCircle(true);
	                registerImageView(levelSecondAvatar);
	                levelSecondAvatar.loadImage(userTwo.getAvatar());
	                levelThirdAvatar.setNeedCircle(true);
	                registerImageView(levelThirdAvatar);
	                levelThirdAvatar.loadImage(userThird.getAvatar());
	                levelFirstName.setText(userOne.getNickName());
	                levelSecondName.setText(userTwo.getNickName());
	                levelThirdName.setText(userThird.getNickName());
	                // isGender true shows the male icon; false shows the female one.
	                if (userOne.isGender()) {
                        levelFirstSex.setImageResource(R.drawable.user_man);
                    } else {
                        levelFirstSex.setImageResource(R.drawable.user_woman);
                    }
	                if (userTwo.isGender()) {
                        levelSecondSex.setImageResource(R.drawable.user_man);
                    } else {
                        levelSecondSex.setImageResource(R.drawable.user_woman);
                    }
	                if (userThird.isGender()) {
                        levelThirdSex.setImageResource(R.drawable.user_man);
                    } else {
                        levelThirdSex.setImageResource(R.drawable.user_woman);
                    }
	                levelFirstExp.setText("经验 "+userOne.getExp());
                    levelSecondExp.setText("经验 "+userTwo.getExp());
                    levelThirdExp.setText("经验 "+userThird.getExp());
	                // The adapter gets only the entries left after the top three were removed.
	                levelAdapter.setData(rankList,userRankResponse.rankType);
				} 
				// The gold branch mirrors the level one but shows gold amounts, and leaves
				// levelPending unchanged.
				if (userRankResponse.rankType == 0){
				    goldFirstAvatar.setNeedCircle(true);
				    registerImageView(goldFirstAvatar);
				    goldFirstAvatar.loadImage(userOne.getAvatar());
                    goldSecondAvatar.setNeedCircle(true);
                    registerImageView(goldSecondAvatar);
                    goldSecondAvatar.loadImage(userTwo.getAvatar());
                    goldThirdAvatar.setNeedCircle(true);
                    registerImageView(goldThirdAvatar);
                    goldThirdAvatar.loadImage(userThird.getAvatar());
                    goldFirstName.setText(userOne.getNickName());
                    goldSecondName.setText(userTwo.getNickName());
                    goldThirdName.setText(userThird.getNickName());
                    if (userOne.isGender()) {
                        goldFirstSex.setImageResource(R.drawable.user_man);
                    } else {
                        goldFirstSex.setImageResource(R.drawable.user_woman);
                    }
                    if (userTwo.isGender()) {
                        goldSecondSex.setImageResource(R.drawable.user_man);
                    } else {
                        goldSecondSex.setImageResource(R.drawable.user_woman);
                    }
                    if (userThird.isGender()) {
                        goldThirdSex.setImageResource(R.drawable.user_man);
                    } else {
                        goldThirdSex.setImageResource(R.drawable.user_woman);
                    }
                    // A gold value of 500 reads "金币 500".
                    goldFirstGroupView.setText("金币 "+userOne.getGold());
                    goldSecondGroupView.setText("金币 "+userTwo.getGold());
                    goldThirdGroupView.setText("金币 "+userThird.getGold());
					goldAdapter.setData(rankList,userRankResponse.rankType);
				}
			} else {
			    // A page with fewer than three entries marks the ranking complete, which stops the
			    // scroll listener from requesting more.
			    rankListEntity.getUserRankList().clear();
			    rankListEntity.setPageIndex(entity.getPageIndex());
                rankListEntity.setTotalSize(entity.getTotalSize());
                rankListEntity.setHasGetAll(true);
			}
		} else {
		    // A non-zero code shows the server message as a toast and leaves both pages and the
		    // paging state as they were.
		    ToastUtil.showToast(activity, entity.getMessage());
		}
	}
}
