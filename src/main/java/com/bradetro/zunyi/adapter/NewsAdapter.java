/*
 * Shows a news list with a divider row after every gap stories, picking a layout for each story by
 * its type. Adapter positions mix stories and dividers. getCount adds one slot per full group.
 * getItemViewType marks every (gap+1)th slot as News.DIVER and maps the other slots back to a
 * story index. getLayoutId turns that type into a layout, and convert fills the views by layout
 * id, loading up to three images from the ';'-separated picsrc.
 */
package com.bradetro.zunyi.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bradetro.zunyi.R;
import com.bradetro.zunyi.adapter.base.MultiItemCommonAdapter;
import com.bradetro.zunyi.adapter.base.ViewHolder;
import com.bradetro.zunyi.bean.News;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class NewsAdapter extends MultiItemCommonAdapter<News> {
    /**
     * getCount, getItem and getItemViewType all use the same gap+1 period, so they change
     * together.
     */
    int gap=3;//每隔gap条新闻插入一条分隔线
    BitmapUtils utils;
    public NewsAdapter(Context context, List<News> datas) {
        super(context, datas);
        utils=new BitmapUtils(context);
        utils.configDefaultLoadingImage(R.drawable.img_defulit);
        utils.configDefaultLoadFailedImage(R.drawable.img_defulit);
    }

    @Override
    public int getCount() {
        //图文的长度
        return mDatas.size() + mDatas.size() / gap;
    }

    @Override
    public int getLayoutId(int position, News news) {
        // Types without a case fall back to the text-only layout.
        int layout= R.layout.item_news_no_pic;
        switch (getItemViewType(position)){
            case News.DIVER:
                layout=R.layout.view_diver;
                break;
            case News.PIC_LEFT:
                layout=R.layout.item_news_normal_pic_left;
                break;
            case News.PIC_BIG:
                layout=R.layout.item_news_normal_bigpic;
                break;
            case News.PIC_TWO:
                layout=R.layout.item_news_pic_two;
                break;
            case News.PIC_THREE:
                layout=R.layout.item_news_pic_three;
                break;
            case News.PIC_RIGHT:
                layout=R.layout.item_news_normal_pic_right;
                break;
            default:
                break;
        }
        return layout;
    }

    @Override
    public News getItem(int position) {
        //得到文字类型的position
        int p=position-(position+1)/(gap+1);
        return mDatas.get(p);
    }


    @Override
    public void convert(ViewHolder holder, News item, int position) {
        // Branches on the layout the holder was built from, matching the ids getLayoutId returns.
        switch (holder.getLayoutId()){
            case R.layout.item_news_no_pic:
                holder.setText(R.id.news_item_title,item.getTitle());
                holder.setText(R.id.news_item_description,item.getDesc());
                break;
            case R.layout.item_news_normal_bigpic:
                holder.setText(R.id.news_item_title,item.getTitle());
                // Only the first picture is used, e.g. "a.jpg;b.jpg" shows a.jpg.
                if(!TextUtils.isEmpty(item.getPicsrc()))
                    utils.display(holder.getView(R.id.news_item_img),item.getPicsrc().split(";")[0]);
                break;
            case R.layout.item_news_normal_pic_left:
                holder.setText(R.id.news_item_title,item.getTitle());
                holder.setText(R.id.news_item_description,item.getDesc());
                // An empty picsrc resets the default image, so a recycled row does not keep the
                // previous story's picture.
                if(!TextUtils.isEmpty(item.getPicsrc()))
                    utils.display(holder.getView(R.id.news_item_img),item.getPicsrc().split(";")[0]);
                else holder.setImageResource(R.id.news_item_img,R.drawable.img_defulit);
                break;
            case R.layout.item_news_normal_pic_right:
                holder.setText(R.id.news_item_title,item.getTitle());
                holder.setText(R.id.news_item_description,item.getDesc());
                if(!TextUtils.isEmpty(item.getPicsrc()))
                    utils.display(holder.getView(R.id.news_item_img),item.getPicsrc().split(";")[0]);
                else holder.setImageResource(R.id.news_item_img,R.drawable.img_defulit);
                break;
            case R.layout.item_news_pic_three:
                holder.setText(R.id.news_item_title,item.getTitle());
                if(!TextUtils.isEmpty(item.getPicsrc())){
                    utils.display(holder.getView(R.id.news_item_img1),item.getPicsrc().split(";")[0]);
                    // The second and third images are set only when picsrc has at least three
                    // parts; with two parts only img1 is filled.
                    if(item.getPicsrc().split(";").length>2){
                        utils.display(holder.getView(R.id.news_item_img2),item.getPicsrc().split(";")[1]);
                        utils.display(holder.getView(R.id.news_item_img3),item.getPicsrc().split(";")[2]);
                    }
                }
                break;
            case R.layout.item_news_pic_two:
                holder.setText(R.id.news_item_title,item.getTitle());
                if(!TextUtils.isEmpty(item.getPicsrc())){
                    utils.display(holder.getView(R.id.news_item_img1),item.getPicsrc().split(";")[0]);
                    // The second image needs at least two parts.
                    if(item.getPicsrc().split(";").length>1)
                    utils.display(holder.getView(R.id.news_item_img2),item.getPicsrc().split(";")[1]);
                }
                break;
            case R.layout.view_diver:
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The two-argument form never reads its News argument, so the type depends on position
        // alone.
        return getItemViewType(position, mDatas.get(0));
    }
    @Override
    public int getItemViewType(int position, News news) {
        int type=0;
        // With gap 3, slots 3, 7, 11 and so on are dividers.
        if((position+1)%(gap+1)==0)
            type=News.DIVER;//分隔线
        else {
            //得到文字类型的position
            int p=position-(position+1)/(gap+1);
            type=mDatas.get(p).getTypes();
            // A PIC_LEFT story whose own position field is 0 is shown with its picture on the
            // right.
            if(type==News.PIC_LEFT){
                if(mDatas.get(p).getPosition()==0)
                    type=News.PIC_RIGHT;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every returned type to be between 0 and this count minus one, so each
        // News type constant must stay below 10.
        return 10;
    }


}
