/*
 * Shows one of three read-only expandable lists, chosen by the integer intent extra "extra_type":
 * 1 builds a ten-entry FAQ, 2 builds three reward and ban rule entries, 3 builds a level table
 * from the "extra_userlevel" and "extra_needexp" extras, and any other value leaves the list
 * empty. onCreate fills a list of GroupItem objects, each holding exactly one ChildItem, hands it
 * to the inner HelpAdapter, and attaches the adapter to an AnimatedExpandableListView. Group taps
 * are intercepted so groups open and close through the widget's animation calls. The back button's
 * label serves as the screen title, and finishing the activity is its only action.
 */
package com.drasaza.market.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.ui.widget.AnimatedExpandableListView;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
    /**
     * Selects which content set onCreate builds; read once from the intent, and 0 when the extra
     * is absent.
     */
    private int type = 0;
    private AnimatedExpandableListView listView;
    private HelpAdapter adapter;

    /**
     * Only read for type 3: userLevel picks the highlighted row (row userLevel+1), and neededExp
     * is appended to that row's title.
     */
    private int userLevel = 0;
    private int neededExp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        setupColorArea();
        type = getIntent().getIntExtra("extra_type", 0);


        // The back button also carries the screen title, which is set separately for each type
        // below.
        ColorPressChangeTextView btnBack = (ColorPressChangeTextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(backClickListener);

        // Each group gets exactly one child, so every heading expands to a single body text; for a
        // type other than 1, 2 or 3 the list stays empty and shows no rows.
        List<GroupItem> items = new ArrayList<>();
        if(type == 1){
            btnBack.setText("帮助");

            // The item and child variables are reassigned for every entry, but a fresh GroupItem
            // and ChildItem must be created each time, since adding the same instance twice would
            // make two rows share one object.
            GroupItem item = new GroupItem();
            ChildItem child = new ChildItem();
            item.title = "1.在乐享下载游戏收费吗？";
            child.text = "乐享是免费的游戏网站，下载游戏不收取任何费用，但是运营商会收取一定的流量费，具体流量资费请咨询相应运营商。";
            item.children.add(child);
            items.add(item);

            item = new GroupItem();
            child = new ChildItem();
            item.title = "2.怎么防止被误扣费？";
            child.text = "仔细阅读游戏下载页面的文件说明，游戏中购买商品时尽量开启飞行模式。";
            item.children.add(child);
            items.add(item);

            item = new GroupItem();
            child = new ChildItem();
            item.title = "3.什么是安卓破解游戏? ";
            child.text = "部分安卓游戏里面带有收费商城，提供各种付费业务，如购买虚拟币或解锁关卡等。\n " +
                    "内购破解游戏就是把里面的那些收费的增值业务免费化，让玩家免费体验到付费内容。 ";
            item.children.add(child);
            items.add(item);

            item = new GroupItem();
            child = new ChildItem();
            item.title = "4.为什么有些游戏下载下来是zip格式的? ";
            child.text = "zip格式的为带数据包的游戏，可以直接使用乐享游戏宝盒中的本地安装功能，或者使用乐享游戏安装器进行一键安装。";
            item.children.add(child);
            items.add(item);

            item = new GroupItem();
            child = new ChildItem();
            item.title = "5.什么是挂vpn?什么是翻墙? ";
            child.text ="国内网络屏蔽了很多国外网站，如谷歌，facebook等。想在国内访问被屏蔽的网站就必须翻墙，使用vpn就是翻墙的一种形式。 " +
                    "具体什么是vpn请自行百度，下面推荐几个免费的手机vpn软件,请自行百度搜索下载。\n" +
                    "Lantern，crossvpn，翻墙路由器，赛风(按推荐度排序)。";
            item.children.add(child);
            items.add(item);

            item = new GroupItem();
            child = new ChildItem();
            item.title = "6.如何支持乐享发展? ";
            child.text = "1.增加乐享的收入\n " +
                    "由于乐享提供的游戏大部分都是免费游戏，免费游戏无法给乐享带来任何的收入，希望大家多多支持乐享与游戏厂商合作的网游。\n" +
                    "2.提高乐享访问量\n " +
                    "把乐享的游戏分享到微博，论坛。\n " +
                    "把乐享的网址放到自己的博客，空间。 ";
            item.children.add(child);
            items.add(item);

            item = new GroupItem();
            child = new ChildItem();
            item.title = "7.如何忽略提醒不想更新的游戏？";
            child.text = "进入应用管理->可更新->点击相应游戏->忽略\n " +
                    "如果后来又改变注意可以点击右上角的清空忽略。";
            item.children.add(child);
            items.add(item);

            item = new GroupItem();
            child = new ChildItem();
            item.title = "8.使用本地下载提示文件不存在怎么办？ ";
            child.text = "如果是最新发布的游戏提示文件不存在可能是相应文件还没被同步到这个下载服务器，建议过段时间再重试。\n " +
                    "如果游戏已经发布很久还是提示文件不存在请马上联系管理员，我们会尽快修复错误。";
            item.children.add(child);
            items.add(item);

            item = new GroupItem();
            child = new ChildItem();
            item.title = "9.为什么有些游戏打开直接报错，或者闪退？ ";
            child.text = "由于安卓系统版本众多，硬件也千差万别，所有厂商都不能保证自己的应用能在所有手机上运行。\n " +
                    "以下情况可能会造成游戏闪退：\n" +
                    "1.部分游戏需要谷歌套件，如果您没安装谷歌套件可能会造成闪退，如大部分GameLoft的游戏。\n" +
                    "2.游戏所需内存如果超过您的手机的剩余内存的话可能会闪退，建议清下缓存或者重启手机。\n" +
                    "3.需要特定CPU才能运行的游戏，如Tegra专用游戏，其他CPU就会闪退。\n" +
                    "4.硬件或系统不支持。";
            item.children.add(child);
            items.add(item);


            item = new GroupItem();
            child = new ChildItem();
            item.title = "10.网上购买手游帐号有风险吗？ ";
            child.text = "乐享不推荐在网上购买手游帐号，一切购买帐号造成的纠纷由玩家自行承担。\n" +
                    "因为我们没办法辨别谁是谁非。\n" +
                    "如果买家付了钱后卖家可能会找回密码。\n" +
                    "目前大部分厂商只要提供充值记录截图可以直接找回密码。\n" +
                    "游戏厂商是没办法辨别用户是否卖掉帐号的。\n" +
                    "所以在网上购买帐号存在很大的风险，请慎重购买。\n";
            item.children.add(child);
            items.add(item);
        }

        if(type == 2){
            btnBack.setText("赏罚规则");

            GroupItem item = new GroupItem();
            ChildItem child = new ChildItem();
            item.title = "1.金币赏罚规则";
            child.text = "评论超过10个字的可以获得1金币。\n" +
                    "同一个游戏最多只能获得1金币奖励。\n" +
                    "评论被置顶可以获得5-20金币。\n" +
                    "恶意刷评论被管理员删除扣除2金币。";
            item.children.add(child);
            items.add(item);

            item = new GroupItem();
            child = new ChildItem();
            item.title = "2.经验赏罚规则";
            child.text = "评论超过10个字的可以获得1点经验。\n" +
                    "同一个游戏最多只能获得1点经验奖励。\n" +
                    "评论被置顶可以获得5-20点经验。\n" +
                    "恶意刷评论被管理员删除扣除2点经验";

            item.children.add(child);
            items.add(item);

            item = new GroupItem();
            child = new ChildItem();
            item.title = "3.封号规则";
            child.text = "在站内发广告无条件永久封号。\n" +
                    "恶意刷评论情节严重者永久封号\n" +
                    "辱骂他人，情节严重者永久封号\n" +
                    "违反国家相关法律法规无条件封号";

            item.children.add(child);
            items.add(item);
        }
        if (type == 3) {
            // Both extras default to 0, so with no extras row Lv1 is highlighted and shows 0
            // experience still needed.
            userLevel = getIntent().getIntExtra("extra_userlevel", 0);
            neededExp = getIntent().getIntExtra("extra_needexp", 0);

            btnBack.setText("等级说明");
            String levelName = "平民|小混混|雇佣兵|殿堂官|见习剑士|剑士|骑兵|骑士|朱雀骑士|玄武骑士|白虎骑士|青龙骑士|元素精灵|晶舞精灵|云影精灵|星岚精灵|暗月精灵|幻夜精灵|六翼精灵|精灵领主|精灵使|精灵王者|精灵圣者|天使|大天使|权天使|能天使|力天使|主天使|座天使|智天使|炽天使|神秘人";
            // Experience required to reach levels 2 through the second-to-last level
            final int[] levelThreholds = new int[]{4,8,15,30,60,100,150,200,300,500,700,1000,1500,2000,3000,5000,7000,10000,14000,19000,25000,32000,40000,49000,59000,70000,82000,95000,109000,124000,140000,160000};
            // Splitting on the escaped pipe yields 33 names, which fixes maxLevel; the backslashes
            // are needed because a bare | is an empty regex alternation and would split between
            // every character.
            final String[] levelNames = levelName.split("\\|");

            int maxLevel = levelNames.length;
            // Levels are 1-based in the titles while levelNames is 0-based, hence the index i-1.
            for(int i=1;i<=maxLevel;i++){
                GroupItem item = new GroupItem();
                item.title = "Lv"+i+" "+levelNames[i-1];

                // Highlights row userLevel+1: for example, userLevel 5 marks Lv6 and appends the
                // remaining experience to its title, while a userLevel of 33 or more matches no
                // row.
                if(userLevel+1 == i){
                    item.highlighted = true;
                    item.title+=" (升级还需"+neededExp+"点经验)";
                }else{
                    item.highlighted = false;
                }
                ChildItem child = new ChildItem();

                // The three checks split the rows into first, middle and last; exactly one of them
                // matches for every i from 1 to maxLevel, so child.text is never left null.
                if (i == 1) {
                    child.text = "初始等级";
                }

                // Middle rows read levelThreholds[i-2]: Lv2 shows index 0, which is 4, and Lv32
                // shows index 30, which is 140000.
                if (i > 1 && i <= maxLevel - 1) {
                    child.text = "升级需要" + levelThreholds[i - 2] + "经验";
                }

                // Only the final row, Lv33, reaches this branch, and it shows a label instead of a
                // threshold.
                if (i > maxLevel - 1) {
                    child.text = "大神";
                }
                item.children.add(child);
                items.add(item);
            }
        }



        // Groups are set before setAdapter because getGroupCount and every lookup dereference the
        // list and would fail while it is null; setGroups keeps the reference rather than copying
        // it.
        adapter = new HelpAdapter(this);
        adapter.setGroups(items);
        listView = (AnimatedExpandableListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Removing the built-in indicator leaves group rows showing only their text.
        listView.setGroupIndicator(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        listView.setFastScrollEnabled(false);
        // Returning true consumes the tap so the default instant expand does not run; the animated
        // expand or collapse is used instead, chosen from the group's current expanded state.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });

    }





    /**
     * A shared handler keyed by view id; only btn_back is registered with it, and that case
     * finishes the activity.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_back:
                    HelpActivity.this.finish();

            }
        }
    };






    /**
     * Serves the GroupItem list and overrides getRealChildView and getRealChildrenCount, the child
     * methods the AnimatedExpandableListView base adapter declares, instead of the standard child
     * view methods.
     */
    private class HelpAdapter extends AnimatedExpandableListView.ExpandableAdapterBase {
        private LayoutInflater inflater;
        private List<GroupItem> groups;


        public HelpAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Must be called before the adapter is attached to the list, since every count and lookup
         * below uses groups.
         */
        public void setGroups(List<GroupItem> groups) {
            this.groups = groups;
        }

        @Override
        public ChildItem getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).children.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds returning true holds because the list is built
            // once in onCreate and never changed afterwards.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                     ViewGroup parent) {
            ChildViewHolder holder;
            ChildItem item = getChild(groupPosition, childPosition);
            // Recycled rows reuse the holder stored in the view's tag, which skips findViewById; a
            // new row is inflated with attachToRoot false because the list attaches the row
            // itself.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.item_help_child, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            holder.title.setText(item.text);


            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return groups.get(groupPosition).children.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder;
            GroupItem item = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.item_help_group, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.title.setText(item.title);

            // Both branches set a colour, which matters because a recycled view may still carry
            // the highlight colour of a level row shown earlier.
            if(item.highlighted) {
                holder.title.setTextColor(AppSettings.getSkinColor(activity));
            }else{
                holder.title.setTextColor(Color.BLACK);
            }


            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }



    /**
     * Caches the text view of a child row so that recycled rows skip the view lookup.
     */
    private static class ChildViewHolder {
        TextView title;
    }

    /**
     * The body text shown under a group when it is expanded.
     */
    private static class ChildItem {
        String text;
    }

    private static class GroupViewHolder {
        TextView title;
    }

    /**
     * One heading row; highlighted is only set true for the current level row in type 3, and
     * onCreate gives every group exactly one ChildItem.
     */
    private static class GroupItem {
        String title;
        boolean highlighted = false;
        List<ChildItem> children = new ArrayList<ChildItem>();
    }
}
