/*
 * Feeds VolunteerPathBean items to an IndexableAdapter. The index library asks for title and
 * content view holders separately: title rows show the index string it passes in, and content rows
 * show each bean's description. Both row types inflate their own layout from the context given at
 * construction and cache their single TextView in a holder.
 */
package com.rallavik.app.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallavik.app.main.R;
import com.rallavik.app.main.entity.VolunteerPathBean;

import me.yokeyword.indexablerv.IndexableAdapter;

public class VolunteerEnterAdapter extends IndexableAdapter<VolunteerPathBean> {
    /**
     * Used only to get a LayoutInflater for both row layouts.
     */
    private Context mContext;

    public VolunteerEnterAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        // Inflated without attaching, so the list can add the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_volunteer_enter_title, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_volunteer_enter_content, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        // The cast is guarded, so a holder of any other type is left unbound.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).tvTitle.setText(indexTitle);
        }

    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, VolunteerPathBean volunteerPathBean) {
        // Only the description is shown; no other bean field reaches the row.
        if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).tvContent.setText(volunteerPathBean.getDesc());
        }
    }

    /**
     * Caches the title TextView so binding does not look it up again.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_enter_title);
        }

    }

    /**
     * Caches the content TextView found once at creation.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent;

        public ContentViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tv_enter_content);
        }

    }
}
