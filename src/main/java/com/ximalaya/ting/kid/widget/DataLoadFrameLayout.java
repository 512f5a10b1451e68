package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.kid.domain.exception.network.ConnectionException;
import com.miroria.pad.tingkid.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Frame that shows one of three states over its own children: loading, an error with a retry, or
 * the children themselves as the content. A click on the error view shows loading and asks the
 * listener to load again.
 */
public class DataLoadFrameLayout extends FrameLayout {

    public interface DataLoadListener {
        void onDataLoad();
    }

    private final List<View> contentViews = new ArrayList<>();
    private View loadingView;
    private View errorView;
    private ImageView imgError;
    private TextView tvError;
    private DataLoadListener dataLoadListener;

    public DataLoadFrameLayout(Context context) {
        this(context, null);
    }

    public DataLoadFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataLoadFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children from the layout file are the content; the state views go on top of them.
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
        LayoutInflater.from(getContext()).inflate(R.layout.view_data_load_state, this, true);
        loadingView = findViewById(R.id.data_load_loading);
        errorView = findViewById(R.id.data_load_error);
        imgError = findViewById(R.id.img_data_load_error);
        tvError = findViewById(R.id.tv_data_load_error);
        errorView.setOnClickListener(v -> {
            showLoading();
            if (dataLoadListener != null) {
                dataLoadListener.onDataLoad();
            }
        });
        showContent();
    }

    public void setDataLoadListener(DataLoadListener listener) {
        this.dataLoadListener = listener;
    }

    public void setImgErrorrVisibility(int visibility) {
        imgError.setVisibility(visibility);
    }

    public void showLoading() {
        setContentVisibility(View.INVISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        setContentVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * A connection failure and a timeout get their own messages; anything else, null included,
     * shows the common error.
     */
    public void showError(Throwable throwable) {
        if (throwable instanceof ConnectionException) {
            tvError.setText(R.string.tips_network_abnormally);
        } else if (throwable instanceof SocketTimeoutException) {
            tvError.setText(R.string.tips_network_slow);
        } else {
            tvError.setText(R.string.tips_common_error);
        }
        setContentVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void setContentVisibility(int visibility) {
        for (View view : contentViews) {
            view.setVisibility(visibility);
        }
    }
}
