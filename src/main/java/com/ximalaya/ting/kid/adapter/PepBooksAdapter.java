/*
 * Lists the textbooks of one grade in item_pep_book cells. Everything it shows is fixed at
 * construction: the book list, the grade row position and the click listener. For that reason the
 * grade adapter builds a new instance on each grade bind rather than updating an existing one. One
 * shared click listener reports the fixed grade position and the book read from the cell tag.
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
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.miroria.pad.tingkid.R;

import java.util.List;

/**
 * The textbooks of one grade, each with cover and name. A click reports the grade row position
 * the books belong to, together with the book.
 */
public class PepBooksAdapter extends RecyclerView.Adapter<PepBooksAdapter.BookHolder> {

    private final Context context;
    private final List<PepBook> books;
    /**
     * This is the grade row position in the enclosing list, not a book index, and it is what
     * clicks report.
     */
    private final int position;
    private final OnBookClickListener bookClickListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bookClickListener != null) {
                // Here position is the field, the grade row, because this listener has no
                // parameter of that name.
                bookClickListener.onBookClick(position, (PepBook) v.getTag());
            }
        }
    };

    public PepBooksAdapter(Context context, List<PepBook> books, int position, OnBookClickListener listener) {
        this.context = context;
        this.books = books;
        this.position = position;
        this.bookClickListener = listener;
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(context).inflate(R.layout.item_pep_book, parent, false));
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        // The position parameter shadows the field, so inside this method it is the book index.
        PepBook book = books.get(position);
        holder.itemView.setTag(book);
        holder.itemView.setOnClickListener(clickListener);
        holder.nameText.setText(book.getBookName());
        if (!TextUtils.isEmpty(book.getIconUrl())) {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forView(holder.coverImage);
            builder.setUrl(book.getIconUrl());
            builder.placeholder(R.drawable.bg_place_holder);
            builder.into(holder.coverImage);
        } else {
            // Set explicitly so a reused cell drops a previous book's cover.
            holder.coverImage.setImageResource(R.drawable.bg_place_holder);
        }
    }

    @Override
    public int getItemCount() {
        // A null book list gives an empty grid.
        return books == null ? 0 : books.size();
    }

    static class BookHolder extends RecyclerView.ViewHolder {

        final ImageView coverImage;
        final TextView nameText;

        BookHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img_cover);
            nameText = itemView.findViewById(R.id.txt_name);
        }
    }

    public interface OnBookClickListener {

        void onBookClick(int position, PepBook book);
    }
}
