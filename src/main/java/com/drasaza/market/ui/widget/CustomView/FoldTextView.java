/*
 * Shows a block of text clipped to maxLines, with one label that expands it to full length and
 * another that collapses it back. initViews inflates the layout and registers a one-shot pre-draw
 * listener. Once the text is laid out, that listener picks the label to show, records the clipped
 * height in collapsedHeight and fixes the container textArea to that height. The two click
 * handlers switch between the clipped height and WRAP_CONTENT, store the state in expanded and
 * notify an ExpandStatusListener. setContent queues another one-shot listener that reapplies the
 * current state after new text is laid out.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;

/**
 * 可展开、折叠的TextView
 */
public class FoldTextView extends LinearLayout {

    private TextView collapseView;
    private TextView expandView;
    private TextView contentView;
    private RelativeLayout textArea;
    /**
     * Text size from attribute index 1, defaulting to defaultMaxLines (15);
     * TextView.setTextSize(float) takes it in sp.
     */
    private int collapsedTextSize;
    private Context appContext;
    /**
     * Line limit while collapsed, from attribute index 0 with a default of 3; initViews does not
     * apply values of 0 or less.
     */
    private int maxLines;
    private boolean expanded;
    private ExpandStatusListener expandListener;

    public static int defaultMaxLines = 15;
    /**
     * Pixel height of contentView while clipped, captured on the first pre-draw. It stays 0 until
     * then, and while it is 0 the collapse paths leave textArea's size alone.
     */
    private int collapsedHeight;

    public interface ExpandStatusListener {
        void onExpandStatusChanged(boolean expanded);
    }

    public FoldTextView(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        readAttributes(null);
        initViews();
    }

    public FoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        readAttributes(attrs);
        initViews();
    }

    public FoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context.getApplicationContext();
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = appContext.getTheme().obtainStyledAttributes(attrs,
                R.styleable.FoldTextView, 0, 0);
        try {
            maxLines = typedArray.getInt(0, 3);
            collapsedTextSize = typedArray.getInt(1,
                    defaultMaxLines);
        } finally {
            typedArray.recycle();
        }
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_widget_foldtextview, this);
        textArea = (RelativeLayout) findViewById(R.id.rl_textArea);
        collapseView = (TextView) findViewById(R.id.textPlus);
        expandView = (TextView) findViewById(R.id.textPlus1);
        collapseView.setTextColor(Color.parseColor("#4fc1e9"));
        expandView.setTextColor(Color.parseColor("#4fc1e9"));

        collapseView.setTextColor(AppSettings.getSkinColor(appContext));
        expandView.setTextColor(AppSettings.getSkinColor(appContext));

        contentView = (TextView) findViewById(R.id.contentText);
        contentView.setTextSize(collapsedTextSize);
        if (maxLines > 0) {
            contentView.setMaxLines(maxLines);
        }
        // 监听绘制，获取到内部View指定的Line数和可见Line数
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int lineCount = contentView.getLineCount();
                if (lineCount > maxLines) {
                    expandView.setVisibility(View.VISIBLE);
                    collapseView.setVisibility(View.GONE);

                } else {
                    collapseView.setVisibility(View.GONE);
                    expandView.setVisibility(View.GONE);
                }

                // Read before any expansion, while maxLines still clips the text, so this is the
                // collapsed height.
                collapsedHeight = contentView.getHeight();

                if (collapsedHeight > 0) {
                    RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            collapsedHeight);
                    textArea.setLayoutParams(lllp);
                } else if (contentView.getLineCount() > maxLines) {
                    collapsedHeight = DownloadFormatter.dpToPx(appContext, 17.0F) * maxLines;
                    RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            collapsedHeight);
                    textArea.setLayoutParams(lllp);
                }


                // Removed so the measurement runs only once; later text changes are handled by the
                // listener that setContent adds.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);

                // Returning false cancels this drawing pass, so the frame is drawn again with the
                // new textArea size instead of first showing the unsized layout.
                return false;
            }
        });

        collapseView.setOnClickListener(new OnClickListener() {  //点击收起
            @Override
            public void onClick(View v) {
                // Restoring maxLines alone would leave textArea at the WRAP_CONTENT height set by
                // expanding, so the recorded height is restored as well.
                contentView.setMaxLines(maxLines);
                if (collapsedHeight > 0) {
                    RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            collapsedHeight);
                    textArea.setLayoutParams(lllp);
                }
                setExpand(false);
                expandView.setVisibility(View.VISIBLE);
                collapseView.setVisibility(View.GONE);
                if (expandListener != null) {
                    expandListener.onExpandStatusChanged(isExpanded());
                }
            }
        });

        expandView.setOnClickListener(new OnClickListener() { //点击展开
            @Override
            public void onClick(View v) {
                // Integer.MAX_VALUE lifts the line limit, and WRAP_CONTENT replaces the fixed
                // collapsed height that would otherwise clip the text.
                contentView.setMaxLines(Integer.MAX_VALUE);

                RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                textArea.setLayoutParams(lllp);
                setExpand(true);
                collapseView.setVisibility(View.VISIBLE);
                expandView.setVisibility(View.GONE);
                if (expandListener != null) {
                    expandListener.onExpandStatusChanged(isExpanded());
                }
            }
        });
    }

    public void setText(String text) {
        setContent(text, false);
    }

    /**
     * The listener is queued before setText so it runs on the first draw after the new text is
     * laid out, and it keeps the current expanded state instead of resetting it. When isHtml is
     * true, text must not be null; newlines become line breaks because HTML parsing treats them as
     * plain whitespace.
     */
    public void setContent(final String text, boolean isHtml) {
        contentView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int lineCount = contentView.getLineCount();
                        if (lineCount > maxLines) {
                            if (expanded) {
                                contentView.setMaxLines(Integer.MAX_VALUE);

                                RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);

                                textArea.setLayoutParams(lllp);
                                collapseView.setVisibility(View.VISIBLE);
                                expandView.setVisibility(View.GONE);
                            } else {
                                contentView.setMaxLines(maxLines);

                                // Reuses the height measured on the first pre-draw; if none was
                                // recorded, textArea keeps its current params.
                                if (collapsedHeight > 0) {
                                    RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            collapsedHeight);
                                    textArea.setLayoutParams(lllp);
                                }
                                expandView.setVisibility(View.VISIBLE);
                                collapseView.setVisibility(View.GONE);
                            }
                        } else {
                            collapseView.setVisibility(View.GONE);
                            expandView.setVisibility(View.GONE);
                        }

                        contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Unlike the listener in initViews, this one lets the current frame draw.
                        return true;
                    }
                }
        );
        if (isHtml) {
            contentView.setText(Html.fromHtml(text.replace("\n", "<br></br>")));
        } else {
            contentView.setText(text);
        }
    }

    public void setTextSize(int textSize) {
        contentView.setTextSize(textSize);
    }

    /**
     * Also recolors both labels, replacing the skin color given to them in initViews.
     */
    public void setTextColor(int textColor) {
        contentView.setTextColor(textColor);
        collapseView.setTextColor(textColor);
        expandView.setTextColor(textColor);
    }

    /**
     * Only stores the flag; the views change on the next setContent pre-draw or label click.
     */
    public void setExpand(boolean isExpand) {
        expanded = isExpand;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpandStatusListener(ExpandStatusListener listener) {
        this.expandListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on this layout is handed to collapseView, and its result decides whether the
        // event counts as handled.
        return collapseView.dispatchTouchEvent(event);
    }
}
