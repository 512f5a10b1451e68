/*
 * Adds a single "more results" row under the autocomplete results, present only while the current
 * suggestion has a non-empty keyword. The row text is a string resource formatted with the
 * keyword, with the keyword highlighted. Tapping the row passes the whole suggestion to the
 * listener, not just the keyword.
 */
package com.ximalaya.ting.kid.adapter.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.ximalaya.ting.kid.domain.model.search.AutoWord;
import com.ximalaya.ting.kid.util.SpanUtils;
import com.miroria.pad.tingkid.R;

public class FuzzySearchMoreAdapter extends DelegateItem<String, FuzzySearchMoreAdapter.MoreHolder> {

    private Context context;
    private AutoWord autoWord;
    private String keyword;

    private OnSearchMoreClickListener listener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSearchMoreClick(autoWord);
            }
        }
    };

    public FuzzySearchMoreAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected int getCount() {
        // TextUtils.isEmpty treats null and an empty string alike, so either a null suggestion or
        // one with no key value hides the row.
        return TextUtils.isEmpty(keyword) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        MoreHolder holder =
            new MoreHolder(LayoutInflater.from(context).inflate(R.layout.item_automated_more, parent, false));
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    protected String getItem(int position) {
        return keyword;
    }

    @Override
    public void bindItem(MoreHolder holder, int position, String item) {
        holder.itemView.setTag(item);
        // The keyword is substituted into the search_more format string and then highlighted in
        // the resulting text.
        String moreStr = String.format(context.getString(R.string.search_more), item);

        holder.keywordText.setText(SpanUtils.highlightKeywords(moreStr,
            ContextCompat.getColor(context, R.color.color_FF8320), item));
    }

    public void setAutoWord(AutoWord autoWord) {
        this.autoWord = autoWord;
        // This derivation also decides whether the row is counted, because getCount tests the
        // keyword.
        keyword = autoWord == null ? "" : autoWord.getKeyValue();
    }

    public void setOnSearchMoreClickListener(OnSearchMoreClickListener listener) {
        this.listener = listener;
    }

    public interface OnSearchMoreClickListener {
        void onSearchMoreClick(AutoWord autoWord);
    }

    public static class MoreHolder extends RecyclerView.ViewHolder {

        TextView keywordText;

        public MoreHolder(View itemView) {
            super(itemView);
            keywordText = itemView.findViewById(R.id.tv_key_word);
        }
    }
}
