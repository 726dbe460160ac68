/*
 * Lists grouped local music in a RecyclerView, with groups by singer, album or folder, and reports
 * the tapped group to a listener. The group kind is fixed at construction and picks both the row
 * layout and what is bound: folders show a description line, and the other kinds load a cover
 * image with Picasso. Data and listener are set through setters. setData does not notify, so the
 * caller must refresh the list.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
    public static final int TYPE_SINGER = 0;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_FOLDER = 2;
    private Context mContext;
    /**
     * Null until setData is called; getItemCount treats null as empty.
     */
    private List<? extends LocalMediaUtils.IGroupMusic> mData;
    private FP.IAction2<View, LocalMediaUtils.IGroupMusic> mOnItemClickListener;
    private int mType;
    public GroupAdapter(Context context, @Type int type) {
        mContext = context;
        mType = type;
    }
    /**
     * The layout is chosen by the adapter's fixed mType, not by viewType, so every row in one
     * adapter looks the same. Any value other than singer or album gets the folder layout.
     */
    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (mType) {
            case TYPE_SINGER:
                return new GroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_local_music_singer, parent, false));
            case TYPE_ALBUM:
                return new GroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_local_music_group, parent, false));
            default:
                return new GroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_local_music_folder, parent, false));
        }
    }
    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        holder.tv_title.setText(mData.get(position).getTitle());
        if (mType == TYPE_FOLDER) {
            holder.tv_desc.setText(mData.get(position).getDesc());
        } else {
            Picasso.get().load(mData.get(position).getCoverUrl()).into(holder.iv_cover);
        }
        // The listener field is read at click time, so a listener set after binding still fires.
        // The item passed is the one at the position captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.invoke(v, mData.get(position));
            }
        });
    }
    public void setOnItemClickListener(FP.IAction2<View, LocalMediaUtils.IGroupMusic> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
    public void setData(List<? extends LocalMediaUtils.IGroupMusic> data) {
        mData = data;
    }
    /**
     * Source-only int annotation that lets lint check that the constructor's type argument is one
     * of the three constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_SINGER, TYPE_ALBUM, TYPE_FOLDER})
    public @interface Type {
    }
    /**
     * In singer and album rows only the title and cover are bound; in folder rows only the title
     * and description.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_desc;
        ImageView iv_cover;
        GroupViewHolder(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}
