/*
 * Supplies the bought-textbook rows of a delegate list in the same shape as the paid-album
 * section. The count and items come from the list given to setBooks, each holder is inflated from
 * item_paid_pep, and binding writes the name, grade and cover. It borrows PaidAlbumAdapter's
 * generic click interface, typed to PepBook. One shared listener finds the book through the row
 * tag.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnevex.peplearn.bean.PepBook;
import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.miroria.pad.tingkid.R;

import java.util.List;

/**
 * The bought textbooks section of the purchases page: one row per book with cover, name and
 * grade.
 */
public class PaidPepAdapter extends DelegateItem<PepBook, PaidPepAdapter.BookHolder> {

    private final Context context;
    /**
     * Null until setBooks is called; getCount reports 0 rows in the meantime.
     */
    private List<PepBook> books;
    /**
     * While null, clicks are ignored.
     */
    private PaidAlbumAdapter.OnItemClickListener<PepBook> itemClickListener;

    /**
     * The book comes from the row tag set in bindItem.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick((PepBook) v.getTag());
            }
        }
    };

    public PaidPepAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list by reference; the host notifies the recycler adapter after changes.
     */
    public void setBooks(List<PepBook> books) {
        this.books = books;
    }

    public void setOnItemClickListener(PaidAlbumAdapter.OnItemClickListener<PepBook> listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected PepBook getItem(int position) {
        // There is no null check here, so this relies on positions below getCount.
        return books.get(position);
    }

    @Override
    protected int getCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    protected void bindItem(BookHolder holder, int position, PepBook book) {
        // The tag must be set first because the shared click listener casts it back to PepBook.
        holder.itemView.setTag(book);
        holder.itemView.setOnClickListener(clickListener);
        holder.nameText.setText(book.getBookName());
        holder.gradeText.setText(book.getGrade());
        // Without an icon URL the placeholder is set, so a reused row does not show the previous
        // book's cover.
        if (!TextUtils.isEmpty(book.getIconUrl())) {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forView(holder.coverImage);
            builder.setUrl(book.getIconUrl());
            builder.placeholder(R.drawable.bg_place_holder);
            builder.into(holder.coverImage);
        } else {
            holder.coverImage.setImageResource(R.drawable.bg_place_holder);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored, so all rows of this section use item_paid_pep.
        return new BookHolder(LayoutInflater.from(context).inflate(R.layout.item_paid_pep, parent, false));
    }

    static class BookHolder extends RecyclerView.ViewHolder {

        final ImageView coverImage;
        final TextView nameText;
        final TextView gradeText;

        BookHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img_cover);
            nameText = itemView.findViewById(R.id.txt_name);
            gradeText = itemView.findViewById(R.id.txt_grade);
        }
    }
}
