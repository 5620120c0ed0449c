/*
 * Fills a list of Weibo accounts: each row shows the avatar and name, the latest post's time, its
 * text with #topic# runs coloured, share and comment counts, its pictures in a horizontal strip,
 * and an optional reposted post with its own text and pictures. getView recycles rows through
 * ViewHolder, which keeps one WeiboPicAdapter per picture strip and refills that adapter's backing
 * list in place. Avatars come from the ImageLoader cache when present; otherwise the row shows a
 * placeholder, stores the URL and a tag on the ImageView, and downloads only while mBusy is false.
 * The host list must pass scroll states to listenStateChange, which sets mBusy and, on idle,
 * restarts downloads for visible rows that still hold a pending URL.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.net.image.ImageLoader.ImageCallback;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.WeiboNewsBean;
import com.alvenia.wenjiang.net.bean.WeiboNewsBean.WeiboContent;
import com.alvenia.wenjiang.net.bean.WeiboNewsBean.WeiboContent.UpToDateBlog;
import com.alvenia.wenjiang.net.bean.WeiboNewsBean.WeiboContent.UpToDateBlog.RetweetWeiBo;
import com.alvenia.wenjiang.ui.activity.WZWFunActivity;
import com.alvenia.wenjiang.ui.activity.WebViewActivity;
import com.alvenia.wenjiang.ui.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class WeiboCircleAdapter extends BaseAdapter {
    private Context mContext;
    private List<WeiboNewsBean> mBeans;// 数据
    private LayoutInflater inflater;
    /**
     * Set by listenStateChange: true while touch-scrolling or flinging, which makes loadImage show
     * the placeholder without starting a download.
     */
    private boolean mBusy = false;// 判断是在滑动状态 还是停止时; true为滑动状态
    public WeiboCircleAdapter(Context context, List<WeiboNewsBean> beans) {
        mContext = context;
        mBeans = beans;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return (mBeans != null) ? mBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only negative positions return null; a position at or past the size throws from
        // List.get.
        return (mBeans == null || position < 0) ? null : mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // temp is final because the click listener created below reads it later, when the row is
        // tapped.
        final WeiboNewsBean temp = mBeans.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weibonews_item_lay, null);
            holder = new ViewHolder();
            holder.weibo_img = (ImageView) convertView.findViewById(R.id.weibo_img);
            holder.weiboName = (TextView) convertView.findViewById(R.id.weiboName);
            holder.weibo_sendtime = (TextView) convertView.findViewById(R.id.weibo_sendtime);
            holder.weibo_sendComment = (TextView) convertView.findViewById(R.id.weibo_sendComment);
            holder.weibo_send_pic = (HorizontalListView) convertView.findViewById(R.id.weibo_send_pic);
            // Each holder owns its picture list and adapter; later binds clear and refill mList1
            // and then notify mAdapter1, so the strip's adapter never has to be replaced when the
            // row is reused.
            holder.mList1.clear();
            holder.mAdapter1 = new WeiboPicAdapter(mContext, holder.mList1);
            holder.weibo_send_pic.setAdapter(holder.mAdapter1);
            
            holder.weibo_send_zhuan_fa = (LinearLayout) convertView.findViewById(R.id.weibo_send_zhuan_fa);
            holder.weibo_zhuan_sendComment = (TextView) convertView.findViewById(R.id.weibo_zhuan_sendComment);
            holder.weibo_send_zhuan_pic = (HorizontalListView) convertView.findViewById(R.id.weibo_send_zhuan_pic);
            holder.mList2.clear();
            holder.mAdapter2 = new WeiboPicAdapter(mContext, holder.mList2);
            holder.weibo_send_zhuan_pic.setAdapter(holder.mAdapter2);
            
            holder.weibo_fenxiang = (TextView) convertView.findViewById(R.id.weibo_fenxiang);
            holder.weibo_pinglun = (TextView) convertView.findViewById(R.id.weibo_pinglun);
            holder.weibo_gap = convertView.findViewById(R.id.weibo_gap);
            // The holder is stored on the row view so that a recycled convertView skips every
            // findViewById lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WeiboContent weiboContent = temp.weiboContent;
        if (weiboContent != null) {
            // The tag is the URL with the position appended (URL u at position 4 gives u + "4"),
            // so two rows with the same avatar get different tags and the download callback finds
            // the right ImageView.
            loadImage(holder.weibo_img, weiboContent.image_url, weiboContent.image_url + position);
            holder.weiboName.setText(weiboContent.name);
            
            UpToDateBlog upToDateBlog = weiboContent.upToDateBlog;
            if (upToDateBlog != null) {     
                // A count of zero or less shows only the label: repostNumber 3 gives "分享3次", and 0
                // gives "分享".
                if (upToDateBlog.repostNumber > 0) {
                    holder.weibo_fenxiang.setText("分享" + upToDateBlog.repostNumber + "次");
                } else {
                    holder.weibo_fenxiang.setText("分享");
                }
                if (upToDateBlog.commentNumber > 0) {
                    holder.weibo_pinglun.setText("评论" + upToDateBlog.commentNumber + "次");
                } else {
                    holder.weibo_pinglun.setText("评论");
                }
                
                holder.weibo_sendtime.setText(upToDateBlog.createdTime);
                holder.weibo_sendComment.setText(getSpannableStringBuilder(upToDateBlog.text));
                
                // Every branch sets visibility explicitly, because a recycled row may still show
                // the previous post's pictures or repost block.
                if (upToDateBlog.picUrls != null && upToDateBlog.picUrls.size() > 0) {
                    holder.weibo_send_pic.setVisibility(View.VISIBLE);
                    // The list is cleared before addAll so that pictures from the row's previous
                    // post are not kept.
                    holder.mList1.clear();
                    holder.mList1.addAll(upToDateBlog.picUrls);
                    holder.mAdapter1.notifyDataSetChanged();
                } else {
                    holder.weibo_send_pic.setVisibility(View.GONE);
                }
                
                
                RetweetWeiBo retweetWeiBo = upToDateBlog.retweetWeiBo;
                if (retweetWeiBo != null) {
                    holder.weibo_send_zhuan_fa.setVisibility(View.VISIBLE);
                    holder.weibo_zhuan_sendComment.setText(getSpannableStringBuilder(retweetWeiBo.text));
                    
                    if (retweetWeiBo.picUrls != null && retweetWeiBo.picUrls.size() > 0) {
                        holder.weibo_send_zhuan_pic.setVisibility(View.VISIBLE);
                        holder.mList2.clear();
                        holder.mList2.addAll(retweetWeiBo.picUrls);
                        holder.mAdapter2.notifyDataSetChanged();
                    } else {
                        holder.weibo_send_zhuan_pic.setVisibility(View.GONE);
                    }
                } else {
                    holder.weibo_send_zhuan_fa.setVisibility(View.GONE);
                }
            } else {
                // Without a latest post, the texts are reset and both picture areas hidden, so a
                // recycled row shows nothing stale; the avatar and name still come from
                // weiboContent.
                holder.weibo_fenxiang.setText("分享");
                holder.weibo_pinglun.setText("评论");
                holder.weibo_sendtime.setText(null);
                holder.weibo_sendComment.setText(null);
                holder.weibo_send_pic.setVisibility(View.GONE);
                holder.weibo_send_zhuan_fa.setVisibility(View.GONE);
            }
        } else {
            // Clearing both tags stops listenStateChange from restarting a download for this row,
            // and a late download callback can no longer match this view.
            holder.weibo_img.setImageResource(R.drawable.photo_moli);
            holder.weibo_img.setTag(null);
            holder.weibo_img.setTag(R.id.image_url, null);
            holder.weiboName.setText(null);
            holder.weibo_fenxiang.setText("分享");
            holder.weibo_pinglun.setText("评论");
            holder.weibo_sendtime.setText(null);
            holder.weibo_sendComment.setText(null);
            holder.weibo_send_pic.setVisibility(View.GONE);
            holder.weibo_send_zhuan_fa.setVisibility(View.GONE);
        }

        // The separator under the row is hidden only for the last row.
        if (position == getCount() - 1) {
            holder.weibo_gap.setVisibility(View.GONE);
        } else {
            holder.weibo_gap.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind, so a recycled row opens the account bound to it now
        // and not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the account's mobile Weibo page in WebViewActivity, passing weiboName as
                // NAME and a URL ending in weiboId as URL.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("NAME", temp.weiboName);
                intent.putExtra("URL", "http://m.weibo.cn/u/"+temp.weiboId);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views plus two picture lists with their adapters: mList1 feeds the
     * post's pictures and mList2 the reposted post's pictures.
     */
    private final class ViewHolder {
        public ImageView weibo_img;
        public TextView weiboName;
        
        public TextView weibo_sendtime;
        public TextView weibo_sendComment;
        public HorizontalListView weibo_send_pic;
        public List<String> mList1 = new ArrayList<String>();
        public WeiboPicAdapter mAdapter1;
        
        public LinearLayout weibo_send_zhuan_fa;
        public TextView weibo_zhuan_sendComment;
        public HorizontalListView weibo_send_zhuan_pic;
        public List<String> mList2 = new ArrayList<String>();
        public WeiboPicAdapter mAdapter2;
        
        public TextView weibo_fenxiang;
        public TextView weibo_pinglun;
        public View weibo_gap;
    }

    /**
     * 加载图片
     * @param iView 要设置显示图片的imageView
     * @param url 图片的url地址
     * @param tag 标记tag，便于列表对图片操作的时候可以找到相应的imageview
     */
    public void loadImage(ImageView iView, String url, String tag) {
        // A cache hit is shown at once and both tags are cleared, so listenStateChange no longer
        // treats the view as pending.
        Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url);
        if (null != bm) {
            iView.setImageBitmap(bm);
            iView.setTag(null);
            iView.setTag(R.id.image_url,null);
        } else {
            // On a cache miss the placeholder is shown and the tag and URL are kept on the view;
            // the idle pass in listenStateChange reads these to retry.
            iView.setImageResource(R.drawable.photo_moli);
            iView.setTag(tag);
            iView.setTag(R.id.image_url,url);
            // While the list is scrolling, no download starts; the view stays tagged and is picked
            // up when scrolling stops.
            if(!mBusy){
                ImageLoader.getInstance().loadBitmap( new ImageCallback() {
                    @Override
                    public void imageCallback(Bitmap bm, String url, String tag) {
                        if (bm != null) {
                            // The callback looks the view up by tag in the activity's list instead
                            // of holding iView, so a row that was recycled and retagged no longer
                            // matches; mContext must therefore be a WZWFunActivity.
                            View mView = ((WZWFunActivity)mContext).mPullRefreshListView.findViewWithTag(tag);
                            if (mView instanceof ImageView) {
                                ((ImageView) mView).setImageBitmap(bm);
                            }
                        }
                    }
                } , url, tag);
            }
        }
    }

    /**
     * 滑动时候 不让下载图片，
     * 当停止的时候 对可见view中带有tag（上面定义的）的图片进行下载
     * @param view
     * @param scrollState
     */
    public void listenStateChange(AbsListView view, int scrollState) {
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            // mBusy is cleared before the loop so that the loadImage calls below actually start
            // downloads.
            mBusy = false;
            view.getFirstVisiblePosition();
            int count = view.getChildCount();
            for (int i = 0; i < count; i++) {
                ViewGroup vGroup = (ViewGroup)view.getChildAt(i);
                ImageView imageView = (ImageView) vGroup.findViewById(R.id.weibo_img);
                // Only avatars that still carry both the URL tag and the plain tag, meaning their
                // load is pending, are passed back to loadImage.
                if (imageView != null && imageView.getTag(R.id.image_url) != null) {
                    if(imageView.getTag() != null){
                        loadImage(imageView,imageView.getTag(R.id.image_url).toString(),imageView.getTag().toString());
                    }
                }
            }
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            // Fling and touch scroll both count as busy; any other state leaves mBusy unchanged.
            mBusy = true;
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mBusy = true;
            break;
        default:
            break;
        }
    }
    
    /**
     * Colours each pair of '#' characters and the text between them, scanning left to right. With
     * "a#b#c#", startIndex is 1 and endIndex is 3, giving a span over "#b#"; the next search
     * starts at 4 and finds '#' at 5, the last character, so the loop stops and that lone '#'
     * stays plain. An unpaired '#' also ends the loop with no span, and null text yields an empty
     * builder.
     */
    private CharSequence getSpannableStringBuilder(String txt) {
        if (txt == null) {
            txt = "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        // 匹配 # #
        int startIndex = 0;
        int endIndex = 0;
        do {
            startIndex = txt.indexOf("#", endIndex);
            if (startIndex >= 0 && startIndex+1 < txt.length()) {
                endIndex = txt.indexOf("#", startIndex+1);
                if (endIndex >= 0 && endIndex+1 <= txt.length()) {
                    CharacterStyle span = new ForegroundColorSpan(0xff598abf);
                    // The span ends at endIndex + 1 so the closing '#' is coloured too.
                    builder.setSpan(span, startIndex, endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (endIndex+1 <= txt.length()) {
                        // The next search starts after the closing '#', so that '#' cannot open a
                        // new pair.
                        endIndex = endIndex + 1;
                    } else {
                        endIndex = -1;
                    }
                } else {
                    endIndex = -1;
                }
            } else {
                endIndex = -1;
            }
        } while (endIndex != -1);
        return builder;
    }

}
