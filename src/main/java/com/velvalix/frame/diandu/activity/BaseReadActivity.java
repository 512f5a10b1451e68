/*
 * Subclasses set book, call initBookData and place the view from createReadView, in either order.
 * openSource refreshes the list and moves to currentPage if the list already exists, and
 * createReadView does the same if a book is already open. Page turns arrive through gotoPage or
 * through the scroll listener once a swipe settles, and both paths end in onPageChanged, which
 * updates the chapter and stops any reading in progress. Audio modes are switched by resetReading,
 * startRepeat and startContinuousRead, which announce the highlighted area through AnnotEvent.
 * Subclasses call releaseResources to cancel the download and close the file.
 */
package com.velvalix.frame.diandu.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.foxit.sdk.pdf.annots.Annot;
import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.bean.Catalog;
import com.velvalix.frame.diandu.bean.PlayMode;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.event.AnnotEvent;
import com.velvalix.frame.diandu.http.HttpClients;
import com.velvalix.frame.diandu.player.AudioPlayer;
import com.velvalix.frame.diandu.utils.BookFileUtils;
import com.velvalix.frame.diandu.view.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Book reader base: shows the pages of the book's PDF (pageSource) in a paged horizontal list,
 * one page in portrait and two facing pages in landscape, and keeps the reading state (page,
 * chapter, play mode). The downloaded book file is used when present; otherwise book_url is
 * fetched once per modify time into the cache folder.
 * <p>
 * Without a purchase (AppConfig.hasBuy false) only the title pages and the first TRIAL_PAGES pages
 * after them can be read; going further turns back and calls onTypeSelected(TYPE_PAGE).
 */
public abstract class BaseReadActivity extends BaseActivity {

    /**
     * Values of orientation, taken from the Configuration in onCreate and onConfigurationChanged.
     */
    protected static final int PORTRAIT = 1;
    protected static final int LANDSCAPE = 2;

    /**
     * Purchase type asked for when a trial reader goes past the trial pages.
     */
    protected static final String TYPE_PAGE = "page";
    /**
     * With titlePages 2, indexes 0 to 6 are open (below 2 + 5 = 7) and index 7 onward is locked.
     */
    private static final int TRIAL_PAGES = 5;

    protected Context context;
    protected int orientation = PORTRAIT;
    protected BookList.TextbooksBean book;
    protected List<Catalog> catalogs;
    protected Catalog currentCatalog;
    /**
     * First page on screen, and the last one (the right page of a landscape spread).
     */
    protected int currentPage;
    protected int visiblePage;
    protected String chapterId;
    protected String chapterName;
    protected AudioPlayer player;
    protected PlayMode playMode = PlayMode.NORMAL;
    /**
     * Of these three, this class reads only titlePages, as the count of front pages added to the
     * trial allowance.
     */
    protected int titlePages;
    protected String titlePrefix;
    protected int titleOffset;
    /**
     * Path of the book PDF, null until it is available.
     */
    protected String pageSource;
    protected boolean showReadArea = true;
    protected boolean showTranslate = true;
    protected Annot currentAnnot;

    private RecyclerView pageList;
    private LinearLayoutManager pageLayoutManager;
    private PageAdapter pageAdapter;
    /**
     * Opened together in openSource and closed together in closeRenderer; the renderer reads
     * through the descriptor, so it is closed first.
     */
    private PdfRenderer renderer;
    private ParcelFileDescriptor rendererFd;
    /**
     * Held so releaseResources can cancel the book download.
     */
    private Call bookCall;
    /**
     * OkHttp callbacks run off the main thread; results come back through this handler before they
     * touch views or the renderer.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract void onTypeSelected(String type);

    protected abstract void showBottomBar(boolean fromOnPageChanged);

    protected abstract void updatePlayIcon(boolean play);

    protected abstract void onRepeatStart();

    protected abstract void onRepeatEnd();

    protected abstract void onPlaying();

    protected abstract void onStopped();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : PORTRAIT;
        player = new AudioPlayer();
        // Completion only resets the play icon; playMode is left unchanged.
        player.setOnCompletionListener(new AudioPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                updatePlayIcon(false);
            }
        });
    }

    /**
     * Keeps the screen on while reading.
     */
    protected void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Finds the book file: the downloaded PDF, else the cached copy for this modify time, else
     * book_url is fetched into the cache.
     */
    protected void initBookData(String modifyTime) {
        File local = BookFileUtils.findBookPdf(book.book_id);
        if (local != null) {
            openSource(local);
            return;
        }
        // The modify time in the name gives an updated book a new cache file, so an older copy is
        // not reused; old files are not deleted here.
        final File cached = new File(getCacheDir(), "book_" + book.book_id + "_" + modifyTime + ".pdf");
        if (cached.exists()) {
            openSource(cached);
            return;
        }
        if (TextUtils.isEmpty(book.book_url)) {
            ToastUtils.create(this, "书籍地址为空").show();
            return;
        }
        Request request = new Request.Builder().get().url(book.book_url).build();
        bookCall = HttpClients.getClient().newCall(request);
        bookCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info("BaseReadActivity", "book download failed " + e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            ToastUtils.create(context, "书籍加载失败").show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The copy goes to a .part file that is renamed only after the full copy, so
                // cached.exists() does not see a half-written PDF on a later initBookData.
                File part = new File(cached.getPath() + ".part");
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        // Throwing sends HTTP errors into the same catch as stream errors: the
                        // partial file is deleted and onFailure posts the toast.
                        throw new IOException("http " + response.code());
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (!part.renameTo(cached)) {
                        throw new IOException("rename failed");
                    }
                } catch (IOException e) {
                    part.delete();
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips opening once the activity is finishing, when releaseResources may
                        // already have run.
                        if (!isFinishing()) {
                            openSource(cached);
                        }
                    }
                });
            }
        });
    }

    private void openSource(File file) {
        // Closes any earlier renderer first so reopening does not leak the previous descriptor.
        closeRenderer();
        try {
            rendererFd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(rendererFd);
            // pageSource changes only after the renderer opened, so a failed open does not point
            // it at an unreadable file.
            pageSource = file.getPath();
        } catch (IOException | RuntimeException e) {
            Logger.info("BaseReadActivity", "open book failed " + e.getMessage());
            closeRenderer();
            ToastUtils.create(this, "书籍文件无法打开").show();
            return;
        }
        // A null adapter means createReadView has not run yet; it will move to currentPage itself
        // once the pages exist.
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
            gotoPage(currentPage);
        }
    }

    private void closeRenderer() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (rendererFd != null) {
            try {
                rendererFd.close();
            } catch (IOException ignored) {
            }
            rendererFd = null;
        }
    }

    private int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    private boolean isTrialLocked(int page) {
        // Reads the static AppConfig.hasBuy on each call, so a purchase unlocks pages without
        // reopening the book.
        return !AppConfig.hasBuy && page >= titlePages + TRIAL_PAGES;
    }

    /**
     * The page list the subclass places in its layout. A tap toggles the bars.
     */
    protected View createReadView() {
        pageList = new RecyclerView(this);
        pageList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageList.setBackgroundColor(Color.WHITE);
        pageLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        pageList.setLayoutManager(pageLayoutManager);
        new PagerSnapHelper().attachToRecyclerView(pageList);
        pageAdapter = new PageAdapter();
        pageList.setAdapter(pageAdapter);
        pageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only once scrolling is idle, after PagerSnapHelper has snapped to a page.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                int first = pageLayoutManager.findFirstVisibleItemPosition();
                if (first == RecyclerView.NO_POSITION) {
                    return;
                }
                // Returns to the last open page (titlePages + TRIAL_PAGES - 1, e.g. 6 with 2 title
                // pages) before asking for the purchase.
                if (isTrialLocked(first)) {
                    gotoPage(titlePages + TRIAL_PAGES - 1);
                    onTypeSelected(TYPE_PAGE);
                    return;
                }
                // Landing back on the same page does not count as a page change, so reading is not
                // reset.
                if (first != currentPage) {
                    onPageChanged(first);
                }
            }
        });
        // Covers a book that opened before the list existed; otherwise openSource does the jump
        // later.
        if (getPageCount() > 0) {
            gotoPage(currentPage);
        }
        return pageList;
    }

    /**
     * Shows page (clamped to the book); a locked trial page asks for the purchase instead.
     */
    protected void gotoPage(int page) {
        if (isTrialLocked(page)) {
            onTypeSelected(TYPE_PAGE);
            return;
        }
        int count = getPageCount();
        // With no book yet, page is kept unclamped and becomes currentPage, so openSource scrolls
        // there later; in a 10-page book, 12 becomes 9 and -3 becomes 0.
        int target = count == 0 ? page : Math.max(0, Math.min(page, count - 1));
        if (pageLayoutManager != null && count > 0) {
            pageLayoutManager.scrollToPositionWithOffset(target, 0);
        }
        if (target != currentPage) {
            onPageChanged(target);
        }
    }

    /**
     * Stores the page, the visible right page in landscape and the catalog node; reading stops.
     */
    protected void onPageChanged(int page) {
        currentPage = page;
        // Landscape shows two pages: page 4 of 10 gives visiblePage 5, while the last page 9 stays
        // 9.
        visiblePage = orientation == LANDSCAPE && page + 1 < getPageCount() ? page + 1 : page;
        // The catalog is looked up at page + AppConfig.exPages rather than the raw index; when
        // nothing matches, the previous chapter fields stay.
        Catalog catalog = com.velvalix.frame.diandu.utils.BookUtils.findCatalog(catalogs, page + AppConfig.exPages);
        if (catalog != null) {
            currentCatalog = catalog;
            chapterId = catalog.getNodeID();
            chapterName = catalog.getNodeName();
        }
        // Leaving a page during repeat, continuous reading or playback stops it and tells the
        // subclass; an idle page turn does not call onStopped.
        if (playMode != PlayMode.NORMAL || (player != null && player.isPlaying())) {
            resetReading();
            onStopped();
        }
    }

    /**
     * Back to plain tap reading: audio stopped and no area highlighted.
     */
    protected void resetReading() {
        if (player != null) {
            player.stop();
        }
        playMode = PlayMode.NORMAL;
        currentAnnot = null;
        // A null AnnotEvent tells listeners to drop the highlighted area.
        EventBus.getDefault().post(new AnnotEvent(null));
    }

    /**
     * Repeat mode: the reader picks the start and end areas next.
     */
    protected void startRepeat() {
        // Resets first so the earlier mode, audio and highlight are cleared before REPEAT is set.
        resetReading();
        playMode = PlayMode.REPEAT;
        onRepeatStart();
    }

    /**
     * Continuous reading from annot; the area is highlighted through AnnotEvent.
     */
    protected void startContinuousRead(Annot annot) {
        // Only the audio is stopped here; the highlight is replaced by the new annot just below.
        if (player != null) {
            player.stop();
        }
        playMode = PlayMode.CONTINUOUS;
        currentAnnot = annot;
        EventBus.getDefault().post(new AnnotEvent(annot));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : PORTRAIT;
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
            // notifyDataSetChanged rebinds the items at the new width; the scroll then puts
            // currentPage back at the start.
            pageLayoutManager.scrollToPositionWithOffset(currentPage, 0);
        }
        // Uses the same rule as onPageChanged but does not call it, so reading continues across a
        // rotation.
        visiblePage = orientation == LANDSCAPE && currentPage + 1 < getPageCount() ? currentPage + 1 : currentPage;
    }

    /**
     * Stops audio and the book download and closes the book file.
     */
    protected void releaseResources() {
        if (player != null) {
            player.stop();
        }
        if (bookCall != null) {
            // A cancelled call reports onFailure in OkHttp; the posted toast is skipped once the
            // activity is finishing.
            bookCall.cancel();
        }
        closeRenderer();
    }

    private final class PageAdapter extends RecyclerView.Adapter<PageHolder> {

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.WHITE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBottomBar(false);
                }
            });
            return new PageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            // Before layout the list width is 0, so the screen width is used; in landscape each
            // page gets half, so two pages fill the screen.
            int width = pageList.getWidth() > 0 ? pageList.getWidth() : getResources().getDisplayMetrics().widthPixels;
            if (orientation == LANDSCAPE) {
                width /= 2;
            }
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            // Each bind renders a fresh bitmap on the main thread; nothing is cached between
            // binds.
            holder.imageView.setImageBitmap(renderPage(position, width));
        }

        @Override
        public int getItemCount() {
            return getPageCount();
        }
    }

    private Bitmap renderPage(int index, int width) {
        // A null result leaves the page blank, which is what happens before the book opens.
        if (renderer == null || index >= renderer.getPageCount()) {
            return null;
        }
        // PdfRenderer allows one open page at a time, so the page is closed by try-with-resources
        // before the next bind.
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            // Height follows the page's aspect ratio: width 540 on a 612x792 page gives
            // 540*792/612 = 698. The max(1, …) guards avoid dividing by zero and a zero-sized
            // bitmap.
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
            // The renderer draws only page content, so transparent areas would show through
            // without this white fill.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (RuntimeException e) {
            Logger.info("BaseReadActivity", "render failed " + e.getMessage());
            return null;
        }
    }

    private static final class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PageHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
