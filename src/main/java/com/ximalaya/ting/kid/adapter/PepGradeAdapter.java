/*
 * Shows each grade as a header above a three-column grid. Fold state is kept per grade id in a set
 * rather than per row, so it survives rebinding and list replacement as long as the ids stay the
 * same. Each bind builds a fresh PepBooksAdapter for the grade's books and wires up the header. A
 * header tap flips the id in the set, rebinds the row and then tells the grade listener.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnevex.peplearn.bean.PepGrade;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row per grade: the grade name and a grid of its textbooks. Tapping the header folds or
 * unfolds the grid; every grade starts unfolded.
 */
public class PepGradeAdapter extends RecyclerView.Adapter<PepGradeAdapter.GradeHolder> {

    private final Context context;
    private List<PepGrade> grades = new ArrayList<>();
    /**
     * Holds the ids of folded grades; an id's absence means unfolded, which is why every grade
     * starts open.
     */
    private final Set<Integer> foldedGradeIds = new HashSet<>();
    private OnGradeClickListener gradeClickListener;
    private PepBooksAdapter.OnBookClickListener bookClickListener;

    public PepGradeAdapter(Context context) {
        this.context = context;
    }

    public void setGrades(List<PepGrade> grades) {
        // Keeps the caller's list by reference; null becomes an empty list so getItemCount never
        // sees null.
        this.grades = grades == null ? new ArrayList<>() : grades;
        notifyDataSetChanged();
    }

    public void setOnGradeClickListener(OnGradeClickListener listener) {
        this.gradeClickListener = listener;
    }

    public void setOnBookClickListener(PepBooksAdapter.OnBookClickListener listener) {
        this.bookClickListener = listener;
    }

    @Override
    public GradeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GradeHolder holder = new GradeHolder(LayoutInflater.from(context).inflate(R.layout.item_pep_grade, parent, false));
        // Set once per holder because holders are reused, and the grid always has 3 columns.
        holder.booksView.setLayoutManager(new GridLayoutManager(context, 3));
        return holder;
    }

    @Override
    public void onBindViewHolder(GradeHolder holder, int position) {
        PepGrade grade = grades.get(position);
        boolean unfolded = !foldedGradeIds.contains(grade.getGradeId());
        holder.nameText.setText(grade.getGradeName());
        holder.arrowImage.setSelected(unfolded);
        holder.booksView.setVisibility(unfolded ? View.VISIBLE : View.GONE);
        holder.booksView.setAdapter(new PepBooksAdapter(context, grade.getBooks(), holder.getAdapterPosition(), bookClickListener));
        holder.headerView.setOnClickListener(v -> {
            // remove returns true only if the grade was folded, so that case unfolds it; otherwise
            // the id is added and the grade folds. Trace for id 3: on the first tap remove returns
            // false, 3 is added and unfold is false; on the second tap remove returns true and
            // unfold is true.
            boolean unfold = foldedGradeIds.remove(grade.getGradeId());
            if (!unfold) {
                foldedGradeIds.add(grade.getGradeId());
            }
            // Rebinding the row applies the new visibility and arrow state before the listener is
            // told.
            notifyItemChanged(holder.getAdapterPosition());
            if (gradeClickListener != null) {
                gradeClickListener.onGradeClick(grade, unfold);
            }
        });
    }

    @Override
    public int getItemCount() {
        return grades.size();
    }

    static class GradeHolder extends RecyclerView.ViewHolder {

        final View headerView;
        final TextView nameText;
        final ImageView arrowImage;
        final RecyclerView booksView;

        GradeHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.grp_grade_header);
            nameText = itemView.findViewById(R.id.txt_grade_name);
            arrowImage = itemView.findViewById(R.id.img_arrow);
            booksView = itemView.findViewById(R.id.recycler_books);
        }
    }

    public interface OnGradeClickListener {

        void onGradeClick(PepGrade grade, boolean unfold);
    }
}
