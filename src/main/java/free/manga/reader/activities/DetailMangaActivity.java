/*
 * Shows one manga's detail screen: genres, status, description and a chapter list that marks which
 * chapters already sit on disk, with favorite, read-history, sort, download and delete actions.
 * setData starts GetDetailManga on the list lstItem. Results come back through processData, which
 * flags downloaded chapters, copies them into the static AppConstant.chapterList and finds the
 * last-read chapter. completeData then fills the views and adapters and may offer to resume
 * reading. A download runs through onDownloadChapter, GetThumbDownload, completeLoadThumb,
 * addDownload and checkCompleteDownload, with the field position naming the row across these async
 * steps. History, favorites and download records are kept per manga link in DBApp.
 */
package free.manga.reader.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.downloader.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.makeramen.roundedimageview.RoundedImageView;

import free.manga.reader.R;
import free.manga.reader.adapter.ChapterAdapter;
import free.manga.reader.adapter.GenreAdapter;
import free.manga.reader.config.ConfigAD;
import free.manga.reader.contract.ChapterContract;
import free.manga.reader.contract.DeleteChapterContract;
import free.manga.reader.contract.DetailMangaContract;
import free.manga.reader.contract.DownloadContract;
import free.manga.reader.contract.GenreContract;
import free.manga.reader.databases.DBApp;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyCategory;
import free.manga.reader.model.MyChapter;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.presenter.DeleteChapter;
import free.manga.reader.presenter.GetDetailManga;
import free.manga.reader.presenter.GetThumbDownload;
import free.manga.reader.utils.AppConstant;
import free.manga.reader.utils.AppUtil;
import free.manga.reader.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.jsoup.nodes.Element;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailMangaActivity extends BaseActivity implements View.OnClickListener , GenreContract , DetailMangaContract, ChapterContract, DeleteChapterContract, DownloadContract {
    private TextView tvFollow;
    /**
     * Number of rows flagged downloaded. onStop recounts it, and onDestroy reads it to decide
     * whether to drop the manga's download record.
     */
    private int countChapterDownload = 0;
    private RoundedImageView ivThumb;
    private TextView tvAuthor, tvStatus, tvDesc, tvNoItem, tvSort, tvMoreDesc;
    private String thumb, status, author, desc;
    private RecyclerView rvGenre, rvChapter;
    /**
     * isFav mirrors whether DBApp has a favorite for the manga link. isSort is true while the list
     * is shown reversed from its loaded order. isMore is true while the whole description is
     * shown.
     */
    private boolean isFav, isSort, isMore;
    private ProgressBar pbLoading, pbLoadingGenre;
    private LinearLayout btnSort;
    private ImageView ivSort, imgFollow;
    private DBApp dbApp;
    private List<MyCategory> lstGenre;
    private GenreAdapter genreAdapter;
    private ChapterAdapter chapterAdapter;
    private List<MyChapter> lstItem;
    /**
     * lstHistory holds links of chapters already read, saved as a JSON array. lstThumb is the list
     * handed to GetThumbDownload; completeLoadThumb downloads one file per entry. lstChapDownload
     * holds downloaded chapter names with spaces turned into underscores, also saved as a JSON
     * array.
     */
    private List<String> lstHistory, lstThumb, lstChapDownload;
    /**
     * Row index shared by a download or delete and the callbacks that finish it. Only one such
     * operation is tracked at a time: starting a second one overwrites the index, so the first
     * one's callbacks then update the second row.
     */
    private int position;
    private MyStory manga;
    private FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Both maps are keyed by the PRDownloader id as a string and map it to the page URL.
     * mapDownload holds every page of the current batch. mapDownloadNFinal drops each page as it
     * ends, so the batch is done once it is empty.
     */
    private HashMap<String , String> mapDownload, mapDownloadNFinal;
    /**
     * True when DBApp has a download record for the manga link. While true, onClickChapter does
     * not record read history.
     */
    private boolean hasDownloaded;
    @Override
    public int getLayout() {
        return R.layout.activity_detail_manga;
    }

    @Override
    public void initView() {
        tvFollow = findViewById(R.id.tv_follow);
        ivThumb = findViewById(R.id.ivThumb);
        tvAuthor = findViewById(R.id.tvAuthor);
        tvStatus = findViewById(R.id.tvStatus);
        rvGenre = findViewById(R.id.rvGenre);
        pbLoadingGenre = findViewById(R.id.pbLoadingGenre);
        pbLoading = findViewById(R.id.pbLoading);
        rvChapter = findViewById(R.id.rvChapter);
        tvNoItem = findViewById(R.id.tvNoItem);
        tvDesc = findViewById(R.id.tvDesc);
        tvMoreDesc = findViewById(R.id.tvMoreDesc);
        btnSort = findViewById(R.id.btnSort);
        ivSort = findViewById(R.id.ivSort);
        tvSort = findViewById(R.id.tvSort);
        imgFollow = findViewById(R.id.nav_fav);
        imgFollow.setOnClickListener(this);
        if (getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void setData() {
        // The intent must carry a MyStory under "manga". Every later step dereferences it without
        // a null check.
        manga = (MyStory) getIntent().getSerializableExtra("manga");
        // getChapterVi appends to this shared static list, so it is emptied first to avoid keeping
        // chapters from another manga.
        AppConstant.chapterList.clear();
        lstItem = new ArrayList<>();
        lstGenre = new ArrayList<>();
        lstHistory = new ArrayList<>();
        lstThumb = new ArrayList<>();
        lstChapDownload = new ArrayList<>();
        mapDownload = new HashMap<>();
        mapDownloadNFinal = new HashMap<>();
        rvGenre.setLayoutManager(new GridLayoutManager(this, 3));
        rvGenre.setItemViewCacheSize(0);
        rvGenre.hasFixedSize();
        rvGenre.setNestedScrollingEnabled(false);
        // These four strings all start as the same placeholder text.
        thumb = getString(R.string.update_title);
        status = getString(R.string.update_title);
        author = getString(R.string.update_title);
        desc = getString(R.string.update_title);
        dbApp = new DBApp(this);
        tvDesc.setMaxLines(4);
        tvNoItem.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        tvMoreDesc.setVisibility(View.GONE);
        rvChapter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvChapter.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvChapter.setItemViewCacheSize(0);
        rvChapter.hasFixedSize();
        rvChapter.setNestedScrollingEnabled(false);
        // Offline, the loader never starts. completeData therefore never runs, the adapters stay
        // null and the lists stay empty.
        if (NetworkUtil.getInstance().isConnectionInternet(this)){
            setUpChapHistory();
            setUpChapDownload();
            // PRDownloader must be initialized before addDownload can queue any page.
            initDownload();
            if (!manga.getImage().contains("http")) {
                manga.setImage("https:" + manga.getImage());
            }
            new GetDetailManga(this, manga.getImage() ,  lstItem, manga.getId(), manga.getLangCode())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            AppUtil.toastView(this, getString(R.string.no_connection_internet));
        }

    }

    /**
     * Turns the kind string into genre chips. For example, "Action - Comedy" yields two
     * categories. It appends to lstGenre without clearing it, and manga.getKind() must not be
     * null.
     */
    private void getKindOfStory(){
        String text = manga.getKind();
        String[] strArray = text.split(" - ");
        for (int i = 0; i < strArray.length; i++){
            MyCategory category = new MyCategory();
            category.setName(strArray[i]);
            lstGenre.add(category);
        }
    }

    @Override
    public void setEvents() {
        tvMoreDesc.setOnClickListener(this);
        btnSort.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Used as a hook to sync the follow icon and label with the database. No items are added
        // to the menu.
        setUpFavorite();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any item other than nav_fav, including the home/up button enabled in initView, closes
        // the screen.
        switch (id){
            case R.id.nav_fav:
                break;
            default:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_fav:
                addFavorite();
                break;
            case R.id.tvMoreDesc:
                // Toggles between a 4-line clamp and an effectively unlimited 1000 lines, swapping
                // the link label to match.
                if (isMore){
                    isMore = false;
                    tvDesc.setMaxLines(4);
                    tvMoreDesc.setText(R.string.more_desc);
                }else {
                    isMore = true;
                    tvDesc.setMaxLines(1000);
                    tvMoreDesc.setText(R.string.hide_desc);
                }
                break;
            case R.id.btnSort:
                // Both branches flip isSort first and then call sortChapter, so each tap reverses
                // the list once and sortChapter shows the new state's icon.
                if (isSort){
                    isSort = false;
                    sortChapter();
                }else {
                    isSort = true;
                    sortChapter();
                }
                break;
        }
    }

    @Override
    public void onClickGenre(int position, MyCategory category) {
        // The manga's own language code wins: "VI" stays "VI" and any other value maps to "EN".
        // Without one, the app-wide code is used the same way, so QQ also opens the "EN" genre
        // view here.
        if (manga.getLangCode() != null){
            if (manga.getLangCode().equals("VI")){
                AppUtil.showDetailGenre(this, category, "VI");
            }else {
                AppUtil.showDetailGenre(this, category, "EN");
            }
        }else {
            if (AppConstant.langCode == LangCode.VI){
                AppUtil.showDetailGenre(this, category, "VI");
            }else {
                AppUtil.showDetailGenre(this, category, "EN");
            }
        }

    }

    @Override
    public void initProcess() {
        pbLoadingGenre.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingThumb() {

    }

    @Override
    public int processData(String result) {
        // Returns the index of the last-read chapter in AppConstant.chapterList, or -1 when there
        // is none. completeData later passes it to checkRecent.
        int index = getDataVi(result);
        getKindOfStory();
        return index;
    }

    @Override
    public void completeData(int index) {
        pbLoadingGenre.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        setTitle(manga.getName());
        tvAuthor.setText(manga.getAuthor());
        // Status 0 means ongoing and any other value means complete. The VI and QQ app languages
        // use the _vi strings, and all others use the _en strings.
        if (manga.getStatus() == 0){
            if (AppConstant.langCode == LangCode.VI || AppConstant.langCode == LangCode.QQ){
                tvStatus.setText(getString(R.string.Ongoing_vi));
            }else {
                tvStatus.setText(getString(R.string.Ongoing_en));
            }
        }else {
            if (AppConstant.langCode == LangCode.VI || AppConstant.langCode == LangCode.QQ){
                tvStatus.setText(getString(R.string.complete_vi));
            }else {
                tvStatus.setText(getString(R.string.complete_en));
            }
        }

        tvDesc.setText(manga.getContent());
        // The expand link appears only for content longer than 20 characters. For example, a
        // 15-character description keeps the link hidden.
        if (AppUtil.noEmpty(manga.getContent()) && manga.getContent().length() > 20){
            tvMoreDesc.setVisibility(View.VISIBLE);
        }
        AppUtil.setThumb(manga.getImage(), ivThumb, getApplicationContext(), manga.getId().toString());
        // Adapters are created on the first load and only refreshed afterwards, so they keep
        // referencing the same lstGenre and lstItem objects.
        if (genreAdapter == null){
            genreAdapter = new GenreAdapter(this, lstGenre, this, AppConstant.langCode.name());
            rvGenre.setAdapter(genreAdapter);
        }else {
            genreAdapter.notifyDataSetChanged();
        }
        if (chapterAdapter == null){
            chapterAdapter = new ChapterAdapter(this, lstItem, this, lstHistory);
            rvChapter.setAdapter(chapterAdapter);
        }else {
            chapterAdapter.notifyDataSetChanged();
        }
        // Runs after chapterAdapter exists because the resume dialog's read action calls
        // addHistory, which uses the adapter.
        checkRecent(index);
    }
    /**
     * Delegates to getChapterVi, which works on lstItem (the list handed to GetDetailManga in
     * setData) rather than on result.
     */
    private int getDataVi(String result){
        return getChapterVi();
    }


    private int getChapterVi(){
        MyStory mangaCurrent = null;
        // This local variable shadows the position field; the field is not changed here.
        int position = -1;
        // A stored history counts as a resume point only with a non-empty current chapter and a
        // page index of 0 or more. Otherwise mangaCurrent is reset to null and no chapter matches.
        if (dbApp.hasHistory(manga.getLink())){
            mangaCurrent = dbApp.getHistoryByLink(manga.getLink());
            if (mangaCurrent != null && AppUtil.noEmpty(mangaCurrent.getChapterCurrentRecent()) && mangaCurrent.getPageIndex() > -1){
            }else {
                mangaCurrent = null;
            }
        }
        int size = lstItem.size();
        for (int i = 0; i < lstItem.size(); i++){
            // The position == -1 test keeps the first chapter whose link equals the stored recent
            // link.
            if (mangaCurrent != null && mangaCurrent.getChapterCurrentRecent().equals(lstItem.get(i).getLink()) && position == -1){
                position = i;
            }
            String pathCheck;
            // Builds DOWNLOAD_FOLDER/<lang>/<manga name>/<chapter name>, with spaces turned into
            // underscores. For example, "One Piece" and "Chapter 1" under EN give
            // DOWNLOAD_FOLDER/EN/One_Piece/Chapter_1. completeLoadThumb writes to this same
            // layout.
            if (manga.getLangCode() != null){
                pathCheck = AppConstant.DOWNLOAD_FOLDER + "/" + manga.getLangCode() + "/" + manga.getName().replaceAll(" ", "_") +
                        "/" + lstItem.get(i).getName().replaceAll(" ", "_");
            }else {
                if (AppConstant.langCode == LangCode.VI){
                    pathCheck = AppConstant.DOWNLOAD_FOLDER + "/" + "VI" + "/" + manga.getName().replaceAll(" ", "_") +
                            "/" + lstItem.get(i).getName().replaceAll(" ", "_");
                }else {
                    pathCheck = AppConstant.DOWNLOAD_FOLDER + "/" + AppConstant.langCode.name() + "/" + manga.getName().replaceAll(" ", "_") +
                            "/" + lstItem.get(i).getName().replaceAll(" ", "_");
                }

            }
            File file = new File(pathCheck);
            // A chapter counts as downloaded only if its folder exists and resolves inside the
            // download folder. Only then is its local path recorded.
            if (file.exists() && isInDownloadFolder(file)){
                lstItem.get(i).setDownloaded(true);
                lstItem.get(i).setPathLocal(pathCheck);
            }else {
                lstItem.get(i).setDownloaded(false);
            }
            // Every chapter is appended in lstItem order, so the returned index is valid for both
            // lists at this point.
            AppConstant.chapterList.add(lstItem.get(i));
        }
        AppUtil.logView("getChapterVi: "+position);
        return position;
    }

    private void setUpFavorite(){
        isFav = dbApp.hasFav(manga.getLink());
        if (isFav){
            imgFollow.setImageResource(R.drawable.love);
            tvFollow.setText(getString(R.string.following));
        }else {
            imgFollow.setImageResource(R.drawable.i_fav);
            tvFollow.setText(getString(R.string.follow));
        }
    }

    private void setUpChapHistory(){
        // The history record stores read chapter links as a JSON array string. Any parse or
        // database exception stops the loop, keeping the entries read so far.
        lstHistory.clear();
        try {
            if (dbApp.hasHistory(manga.getLink())){
                String data = dbApp.getChapCurrent(manga.getLink());
                if (AppUtil.noEmpty(data)){
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++){
                        lstHistory.add(array.getString(i));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void addHistory(MyChapter chapter){
        try {
            // A link is added only once, so rereading a chapter does not grow the array.
            if (!lstHistory.contains(chapter.getLink())){
                lstHistory.add(chapter.getLink());
            }
            // chapterAdapter must exist. If it is null, the exception is swallowed by the catch
            // and nothing is saved.
            chapterAdapter.setLstHistory(lstHistory);
            chapterAdapter.notifyDataSetChanged();
            String strArray = null;
            if (lstHistory.size() > 0){
                strArray = new JSONArray(lstHistory).toString();
            }
            // The JSON array of read links and the current time are stored on manga, which is then
            // written whole to the history table.
            manga.setChapterRecent(strArray);
            manga.setDateTime(String.valueOf(System.currentTimeMillis()));
            // Updates the existing history row for this link, or inserts a new one the first time.
            if (dbApp.hasHistory(manga.getLink())){
                dbApp.updateHistory(manga);
            }else {
                dbApp.inserHistory(manga);
            }
        } catch (Exception e) {
        }
    }

    private void addFavorite(){
        if (isFav){
            isFav = false;
            imgFollow.setImageResource(R.drawable.i_fav);
            dbApp.deleteFavorite(manga.getLink());
            tvFollow.setText(getString(R.string.follow));
        }else {
            isFav = true;
            imgFollow.setImageResource(R.drawable.love);
            dbApp.addFavorite(manga);
            tvFollow.setText(getString(R.string.following));
            // Following a manga without a signed-in Firebase user offers a login. The favorite is
            // saved either way.
            if (auth.getCurrentUser() == null) showDialogLogin();
        }
    }




    public void showDialogLogin(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_login);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_cancel  = dialog.findViewById(R.id.tv_cancel);
        TextView tv_ok  = dialog.findViewById(R.id.tv_ok);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // Request code 102 is the one onActivityResult checks for the login result.
                startActivityForResult(intent, 102);
                dialog.dismiss();
            }
        });

        dialog.show();
    }



    private void checkRecent(int position){
        // The index must fall inside AppConstant.chapterList. A value of -1, meaning no recent
        // chapter, shows no dialog.
        if (position > -1 && AppConstant.chapterList.size() > position){
            final MyChapter chapter = AppConstant.chapterList.get(position);
            if (dbApp.hasHistory(manga.getLink())){
                final MyStory mangaCurrent = dbApp.getHistoryByLink(manga.getLink());
                // Uses the same resume rule as getChapterVi: a non-empty current chapter and a
                // page index of 0 or more.
                if (mangaCurrent != null && AppConstant.chapterList.size() > 0 && AppUtil.noEmpty(mangaCurrent.getChapterCurrentRecent()) && mangaCurrent.getPageIndex() > -1){
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_recent_chapter);
                    TextView tvRead = dialog.findViewById(R.id.tvRead);
                    TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                    TextView tvContent = dialog.findViewById(R.id.tvContent);
                    // The stored page index is 0-based, so it is shown plus one. For example, a
                    // stored 4 reads as page 5.
                    tvContent.setText(Html.fromHtml(getString(R.string.you_reading_comic) + " "
                            +chapter.getName() + " " + getString(R.string.at_page_name)
                            + " " + (mangaCurrent.getPageIndex() + 1) + ". " + getString(R.string.are_you_read_comic_continue)));
                    tvRead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The chapter is marked read before the reader opens at the stored
                            // page. The language passed follows the same priority as elsewhere:
                            // the manga's code, then "VI", then the app-wide code's name.
                            addHistory(chapter);
                            if (manga.getLangCode() != null){
                                AppUtil.showReaderChapter(DetailMangaActivity.this, chapter, position, manga, mangaCurrent.getPageIndex(), manga.getLangCode());
                            }else {
                                if (AppConstant.langCode == LangCode.VI){
                                    AppUtil.showReaderChapter(DetailMangaActivity.this, chapter, position, manga, mangaCurrent.getPageIndex(), "VI");
                                }else {
                                    AppUtil.showReaderChapter(DetailMangaActivity.this, chapter, position, manga, mangaCurrent.getPageIndex(), AppConstant.langCode.name());
                                }
                            }
                        }
                    });
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Declining clears the resume point in the database. On the next load
                            // getChapterVi then finds no recent chapter and this dialog does not
                            // reappear.
                            mangaCurrent.setPageIndex(-1);
                            mangaCurrent.setChapterCurrentRecent(null);
                            dbApp.updateRecent(mangaCurrent.getLink(), mangaCurrent.getChapterCurrentRecent(), mangaCurrent.getPageIndex());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }


    }

    private void initDownload(){
        // Enabling the library's database lets PRDownloader keep download state so it can resume
        // downloads.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);
    }

    private void addDownload(String path, String name, String download){
        // Queues one page: the URL in download is saved as name inside the folder path. The
        // returned id keys both tracking maps.
        int downloadId = PRDownloader.download(download, path, name)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Each finished page triggers a scan of the whole batch. Only the scan
                        // that finds nothing pending completes the chapter.
                        checkCompleteDownload();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        AppUtil.logView("ERROR_DOWNLOAD: "+error.toString());

                    }
                });
        mapDownload.put(String.valueOf(downloadId), download);
        mapDownloadNFinal.put(String.valueOf(downloadId), download);
    }

    private void checkCompleteDownload(){
        try {
            Set keys = mapDownload.keySet();
            Iterator itr = keys.iterator();
            String key = null;
            while (itr.hasNext()){
                key =  (String) itr.next();
                // A FAILED page counts as finished just like a COMPLETED one, so a failed page
                // does not keep the batch open.
                if (PRDownloader.getStatus(Integer.valueOf(key)) == Status.COMPLETED || PRDownloader.getStatus(Integer.valueOf(key)) == Status.FAILED){
                    mapDownloadNFinal.remove(key);
                    AppUtil.logView("COMPLETE_CHAP: "+key);
                }
            }
            // Example: pages with ids 5, 6 and 7 are queued. After 5 and 6 finish,
            // mapDownloadNFinal still holds 7. When 7 finishes, it empties, the batch is cleared
            // and the row at position is marked downloaded and saved.
            if (mapDownloadNFinal.size() <= 0){
                mapDownload.clear();
                if (lstItem.size() > position){
                    lstItem.get(position).setLoading(false);
                    lstItem.get(position).setDownloaded(true);
                    if (chapterAdapter != null){
                        chapterAdapter.notifyDataSetChanged();
                    }
                    // Records the chapter name in the manga's download record and shows a success
                    // toast.
                    addMangaToDownload(lstItem.get(position));
                    AppUtil.toastView(this, R.string.download_chap_success);
                }
            }
        } catch (Exception e) {
            AppUtil.logView("Exception: "+e.toString());

        }

    }

    private void setUpChapDownload() {
        lstChapDownload.clear();
        try {
            if (dbApp.hasDownload(manga.getLink())){
                // Any download record for the link sets this flag, even one whose chapter list is
                // empty.
                hasDownloaded = true;
                String data = dbApp.getChapDownload(manga.getLink());
                if (AppUtil.noEmpty(data)){
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++){
                        lstChapDownload.add(array.getString(i));
                    }
                }
            }else {
                hasDownloaded = false;
            }
        } catch (Exception e) {

        }
    }

    private void addMangaToDownload(MyChapter chapter){
        try {
            // The name is stored with underscores, matching the chapter folder name built in
            // getChapterVi and completeLoadThumb.
            String nameChap = chapter.getName().replaceAll(" ", "_");
            if (!lstChapDownload.contains(nameChap)){
                lstChapDownload.add(nameChap);
            }
            String strArray = null;
            if (lstChapDownload.size() > 0){
                strArray = new JSONArray(lstChapDownload).toString();
            }
            manga.setChapDownload(strArray);
            manga.setDateTime(String.valueOf(System.currentTimeMillis()));
            if (dbApp.hasDownload(manga.getLink())){
                dbApp.updateDownload(manga);
            }else {
                dbApp.addDownload(manga);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        countChapterDownload = 0;
        // The count is taken when the screen stops, so onDestroy sees the download flags as they
        // stood then.
        for(int i = 0; i < lstItem.size() ; i++){
            if (lstItem.get(i).isDownloaded()){
                countChapterDownload += 1;
            }
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Empties the shared static chapter list so it does not outlive this screen.
        AppConstant.chapterList.clear();
        try {
            // Stops every queued page and releases the downloader. Any exception from this is
            // ignored.
            PRDownloader.cancelAll();
            PRDownloader.shutDown();
        } catch (Exception e) {
        }
        // With no downloaded chapter left, the manga's download record is removed and listeners
        // are told to reload. This is done only while online, and only once the chapters have
        // loaded (completeData built chapterAdapter): before that none is marked downloaded.
        if (NetworkUtil.getInstance().isConnectionInternet(this)){
            if (countChapterDownload <= 0 && chapterAdapter != null){
                dbApp.deleteStoryDownloaded(manga.getLink());
                // reload data download
                Intent newInt = new Intent();
                newInt.setAction("RELOAD_DATA");
                sendBroadcast(newInt);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onClickChapter(int position, MyChapter chapter) {
        // History is recorded only for a manga without a download record.
        if (!hasDownloaded){
            addHistory(chapter);
        }
        // The reader opens at page 0. With no stored language, it follows the app-wide VI, EN or
        // QQ code, and any other app-wide code opens nothing.
        if (this.manga.getLangCode() != null){
            AppUtil.showReaderChapter(this, chapter, position, manga, 0, manga.getLangCode());
        }else {
            if (AppConstant.langCode == LangCode.VI){
                AppUtil.showReaderChapter(this, chapter, position, manga, 0, "VI");
            }else if (AppConstant.langCode == LangCode.EN) {
                AppUtil.showReaderChapter(this, chapter, position, manga, 0, "EN");
            }else if (AppConstant.langCode == LangCode.QQ){
                AppUtil.showReaderChapter(this, chapter, position, manga, 0, "QQ");

            }
        }
    }

    /**
     * A chapter already downloaded asks for deletion. Otherwise, when online, it is flagged
     * downloaded right away, and position is kept for the thumb, permission and completion
     * callbacks; a refused permission or a chapter with no page clears the flag again.
     */
    @Override
    public void onDownloadChapter(int position, MyChapter chapter) {
        if (chapter.isDownloaded()) {
            deleteChapter(position, chapter);
        } else {
            if (NetworkUtil.getInstance().isConnectionInternet(this)){
                chapter.setDownloaded(true);
                this.position = position;
                // On Android 6 and later, writing storage needs a runtime grant. Request code 1
                // resumes the download in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (!AppUtil.hasPermissions(this, PERMISSIONS)){
                        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                    }else {
                        // Shows the row's spinner before GetThumbDownload starts.
                        // completeLoadThumb or checkCompleteDownload turns it off again.
                        lstItem.get(position).setLoading(true);
                        if (chapterAdapter != null){
                            chapterAdapter.notifyDataSetChanged();
                        }
                        if (manga.getLangCode() != null){
                            new GetThumbDownload(this, chapter, lstThumb, manga.getLangCode()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else {
                            if (AppConstant.langCode == LangCode.VI){
                                new GetThumbDownload(this, chapter, lstThumb, "VI").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }else if (AppConstant.langCode == LangCode.EN) {
                                new GetThumbDownload(this, chapter, lstThumb, "EN").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }else if (AppConstant.langCode == LangCode.QQ){
                                new GetThumbDownload(this, chapter, lstThumb, "QQ").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }
                        }
                    }
                }else {
                    // Before Android 6 the permission is granted at install, so the download
                    // starts right away.
                    lstItem.get(position).setLoading(true);
                    if (chapterAdapter != null){
                        chapterAdapter.notifyDataSetChanged();
                    }
                    if (manga.getLangCode() != null){
                        new GetThumbDownload(this, chapter, lstThumb, manga.getLangCode()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else {
                        if (AppConstant.langCode == LangCode.VI){
                            new GetThumbDownload(this, chapter, lstThumb, "VI").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else if (AppConstant.langCode == LangCode.EN) {
                            new GetThumbDownload(this, chapter, lstThumb, "EN").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else if (AppConstant.langCode == LangCode.QQ){
                            new GetThumbDownload(this, chapter, lstThumb, "QQ").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    }

                }
            }else {
                AppUtil.toastView(this, getString(R.string.no_connection_internet));
            }


        }
    }

    @Override
    public void completeLoadThumb(MyChapter chapter) {
        // The folder is built the same way as in getChapterVi, so the finished chapter is found
        // there on the next load.
        File pathFile = null;
        if (manga.getLangCode() != null){
            pathFile = new File(AppConstant.DOWNLOAD_FOLDER+"/"+manga.getLangCode()+"/"+manga.getName().replaceAll(" ", "_"), chapter.getName().replaceAll(" ", "_"));
        }else {
            if (AppConstant.langCode == LangCode.VI){
                pathFile = new File(AppConstant.DOWNLOAD_FOLDER+"/"+"VI"+"/"+manga.getName().replaceAll(" ", "_"), chapter.getName().replaceAll(" ", "_"));
            }else if (AppConstant.langCode == LangCode.EN) {
                pathFile = new File(AppConstant.DOWNLOAD_FOLDER+"/"+"EN"+"/"+manga.getName().replaceAll(" ", "_"), chapter.getName().replaceAll(" ", "_"));
            }else if (AppConstant.langCode == LangCode.QQ){
                pathFile = new File(AppConstant.DOWNLOAD_FOLDER+"/"+"QQ"+"/"+manga.getName().replaceAll(" ", "_"), chapter.getName().replaceAll(" ", "_"));

            }
        }
        // If the built path resolves outside the download folder, for example through ".."
        // segments in a name, the download stops and the row's spinner is cleared.
        if (!isInDownloadFolder(pathFile)){
            if (lstItem.size() > position){
                lstItem.get(position).setLoading(false);
                if (chapterAdapter != null){
                    chapterAdapter.notifyDataSetChanged();
                }
            }
            AppUtil.logView("ERROR_DOWNLOAD: invalid path " + pathFile.getPath());
            return;
        }
        if (!pathFile.exists()){
            // Creates the manga and chapter folders if they do not exist yet.
            pathFile.mkdirs();
        }
        chapter.setPathLocal(pathFile.getPath());
        if (lstThumb.size() > 0){
            for (int i = 0; i < lstThumb.size(); i++){
                // Pages are saved as 0.jpg, 1.jpg and so on, in the order of lstThumb.
                addDownload(pathFile.getAbsolutePath(), i+".jpg", lstThumb.get(i));
            }
        }else {
            // No page to save: the row is not downloaded after all, and its spinner stops.
            pathFile.delete();
            chapter.setDownloaded(false);
            chapter.setLoading(false);
            if (chapterAdapter != null){
                chapterAdapter.notifyDataSetChanged();
            }
            AppUtil.toastView(this, R.string.chapter_updating);
        }
        // A manga with no language gets the app-wide code stored on it, so the saved download
        // record and later folder paths use that code.
        if (manga.getLangCode() == null){
            if (AppConstant.langCode == LangCode.VI){
                manga.setLangCode("VI");
            }else if (AppConstant.langCode == LangCode.EN){
                manga.setLangCode("EN");
            }else if (AppConstant.langCode == LangCode.QQ){
                manga.setLangCode("QQ");
            }
        }
    }
    private boolean isInDownloadFolder(File file){
        try {
            // Canonical paths resolve ".." segments and symbolic links before the two paths are
            // compared.
            String base = new File(AppConstant.DOWNLOAD_FOLDER).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Adding the separator keeps a sibling folder from matching. For example,
            // /a/DownloadOld/x does not start with /a/Download/. The base folder itself also fails
            // this test, and an IOException counts as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void sortChapter(){
        if (isSort){
            ivSort.setImageResource(R.drawable.ic_sort_asc);
            tvSort.setText(R.string.sort_asc);
        }else {
            ivSort.setImageResource(R.drawable.ic_sort_des);
            tvSort.setText(R.string.sort_des);
        }
        // Reverses lstItem in place and leaves AppConstant.chapterList in its original order.
        Collections.reverse(lstItem);
        if (chapterAdapter != null){
            chapterAdapter.notifyDataSetChanged();
        }
    }

    private void deleteChapter(final int pos, final MyChapter chapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.delete_chapter_title))
                .setMessage(getString(R.string.are_you_delete_chapter));
        builder.setNegativeButton(getString(R.string.cancle_name), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.delete_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the row index for showDeleteChap and completeDeleteChap. The row is
                // flagged not-downloaded before DeleteChapter removes the folder at pathLocal, so
                // a failed delete still leaves it unflagged.
                if (lstItem.size() > pos){
                    position = pos;
                    lstItem.get(pos).setDownloaded(false);
                    if (chapterAdapter != null){
                        chapterAdapter.notifyDataSetChanged();
                    }
                    new DeleteChapter(DetailMangaActivity.this, DetailMangaActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chapter.getPathLocal());
                }
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void showDeleteChap() {
        // Uses the row index saved in deleteChapter, with a bounds check in case the list has
        // changed.
        if (lstItem.size() > position){
            lstItem.get(position).setLoading(true);
            if (chapterAdapter != null){
                chapterAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void completeDeleteChap(boolean isSuccess) {
        // Stops the spinner on the row whose deletion has finished, then reports the result with a
        // toast.
        if (lstItem.size() > position){
            lstItem.get(position).setLoading(false);
            if (chapterAdapter != null){
                chapterAdapter.notifyDataSetChanged();
            }
        }
        if (isSuccess){
            AppUtil.toastView(this, R.string.delete_chapter_success);
        }else {
            AppUtil.toastView(this, R.string.delete_chapter_failed);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Resumes the download that onDownloadChapter left waiting for the grant. Without a
            // stored language, the app-wide one picks the endpoint, as in onDownloadChapter.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // position still holds the row saved by onDownloadChapter before the grant was
                    // requested.
                    lstItem.get(position).setLoading(true);
                    if (chapterAdapter != null){
                        chapterAdapter.notifyDataSetChanged();
                    }
                    if (manga.getLangCode() != null){
                        new GetThumbDownload(this, lstItem.get(position), lstThumb, manga.getLangCode()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // The return keeps the fallback below from starting a second thumb load.
                        return;
                    }
                    if (AppConstant.langCode == LangCode.VI){
                        new GetThumbDownload(this, lstItem.get(position), lstThumb, "VI").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else {
                        new GetThumbDownload(this, lstItem.get(position), lstThumb, AppConstant.langCode.name()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    // A denial undoes the downloaded flag that onDownloadChapter set before
                    // asking.
                    lstItem.get(position).setDownloaded(false);
                    Toast.makeText(this, R.string.grant_permission, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An interstitial ad is loaded only when ConfigAD reports a network connection and that an
        // ad is due.
        if (ConfigAD.isNetworkConnected(this.getBaseContext()) && ConfigAD.needShowIntersitialAds(this.getBaseContext()))
            ConfigAD.loadInterstitial(this.getBaseContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login result sends the id and name to the server, and a response body
        // containing "1" counts as success. Any other result, including other request codes, shows
        // the "Login Error" toast.
        if (requestCode == 102 && resultCode == RESULT_OK && data != null){
            String id_user = data.getStringExtra("id_user");
            String name_user = data.getStringExtra("name_user");
            RetrofitAPI.getService().postLogin(id_user, name_user).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String state = response.body();
                    if (state != null && state.contains("1")){
                        Toast.makeText(DetailMangaActivity.this, getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(DetailMangaActivity.this, "error", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(DetailMangaActivity.this, "failure", Toast.LENGTH_SHORT).show();
                }
            });


        }else {
            Toast.makeText(this, "Login Error", Toast.LENGTH_SHORT).show();

        }
    }

    private int getChapterEn(Element elements){
        int posRecent = -1;
        return posRecent;
    }
}
