package free.manga.reader.network;

import free.manga.reader.model.MyCategory;
import free.manga.reader.model.MyChapter;
import free.manga.reader.model.MyImage;
import free.manga.reader.model.MyStory;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Declares the server's HTTP endpoints as Retrofit service methods; Retrofit generates the
 * implementation, and each method returns a Call that runs only when execute or enqueue is
 * invoked. Routes are relative to the base URL of the Retrofit instance that creates the service.
 * Most endpoints come as an unsuffixed route plus _EN and _QQ routes, and responses are converted
 * into lists of MyStory, MyChapter, MyImage or MyCategory, or into a String or Integer, by that
 * instance's converter.
 */
public interface RetrofitInterface {
    /**
     * Form-encoded POST, so id and name travel in the request body as id=...&name=... instead of
     * in the URL.
     */
    @POST("api/postLogin")
    @FormUrlEncoded
    Call<String> postLogin(@Field("id") String id, @Field("name") String name);

    @GET("getDataUser/{id_user}")
    Call<String> getDataUser(@Path("id_user") String idUser);

    /**
     * The page number is appended as a query parameter, so getStoryCompleted(2) requests
     * getStoryCompleted?page=2.
     */
    @GET("getStoryCompleted")
    Call<List<MyStory>> getStoryCompleted(@Query("page") int page);

    /**
     * Retrofit URL-encodes the name into the path segment, so a space in a search term is sent as
     * %20.
     */
    @GET("searchStoryComplete/{name}")
    Call<List<MyStory>> searchStoryComplete(@Path("name") String name, @Query("page") int page);

    /**
     * Takes no page parameter, so the server decides how much of the list comes back.
     */
    @GET("getAllStory")
    Call<List<MyStory>> getAllStory();

    /**
     * The route string, not the method name, decides the URL, so getAllCategory requests
     * getAllCatgotery exactly as spelled.
     */
    @GET(("getAllCatgotery"))
    Call<List<MyCategory>> getAllCategory();

    @GET(("getAllStorysOfCatgotery/{name_cat}"))
    Call<List<MyStory>> getAllStorysOfCatgotery(@Path("name_cat") String category, @Query("page") int page);


    @GET("getNewUpdateStory")
    Call<List<MyStory>> getNewUpdateStory(@Query("page") int page);

    @GET("getStoryByTrend")
    Call<List<MyStory>> getStoryByTrend();

    @GET("getAllChapterOfStory/{id_story}")
    Call<List<MyChapter>> getAllChapterOfStory(@Path("id_story") String id);

    @GET("getAllImageOfChapter/{id_chapter}")
    Call<List<MyImage>> getAllImageOfChapter(@Path("id_chapter") String id);

    @GET("searchStory/{name}")
    Call<List<MyStory>> searchStory(@Path("name") String name, @Query("page") int page);

    /**
     * The server's reply is converted to an Integer, which may be null if the body is empty.
     */
    @GET("updateTrend/{id_story}")
    Call<Integer> updateTrend(@Path("id_story") String id);

    @GET("fixErroImageOfStory/{id}")
    Call<String> fixErroImageOfStory(@Path("id") String id);

    /**
     * Sent as a GET even though the method name begins with post; the long time is written as
     * decimal text, so id_chapter "7" and time 1500 give postErrorImageOfChapter/7/1500. The raw
     * ResponseBody must be closed after use.
     */
    @GET("postErrorImageOfChapter/{id_chapter}/{time}")
    Call<ResponseBody> postErroImageOfChapter(@Path("id_chapter") String id_chapter, @Path("time") long time);

    @GET("getStoryCompleted_EN")
    Call<List<MyStory>> getStoryCompleted_EN(@Query("page") int page);
    @GET("getStoryCompleted_QQ")
    Call<List<MyStory>> getStoryCompleted_QQ(@Query("page") int page);

    @GET("searchStoryComplete_EN/{name}")
    Call<List<MyStory>> searchStoryComplete_EN(@Path("name") String name, @Query("page") int page);
    @GET("searchStoryComplete_QQ/{name}")
    Call<List<MyStory>> searchStoryComplete_QQ(@Path("name") String name, @Query("page") int page);


    @GET("getAllCategory_EN")
    Call<List<MyCategory>> getAllCategory_EN();
    @GET("getAllCategory_QQ")
    Call<List<MyCategory>> getAllCategory_QQ();



    @GET("getAllStorysOfCatgotery_EN/{name_cat}")
    Call<List<MyStory>> getAllStorysOfCatgotery_EN(@Path("name_cat") String category, @Query("page") int page);
    @GET("getAllStorysOfCatgotery_QQ/{name_cat}")
    Call<List<MyStory>> getAllStorysOfCatgotery_QQ(@Path("name_cat") String category, @Query("page") int page);



    @GET("getNewUpdateStory_EN")
    Call<List<MyStory>> getNewUpdateStory_EN(@Query("page") int page);
    @GET("getNewUpdateStory_QQ")
    Call<List<MyStory>> getNewUpdateStory_QQ(@Query("page") int page);



    @GET("getStoryByTrend_EN")
    Call<List<MyStory>> getStoryByTrend_EN();
    @GET("getStoryByTrend_QQ")
    Call<List<MyStory>> getStoryByTrend_QQ();


    /**
     * This route is written with _En, unlike the _EN of its sibling routes, and Retrofit sends it
     * exactly as written.
     */
    @GET("getAllChapterOfStory_En/{id_story}")
    Call<List<MyChapter>> getAllChapterOfStory_En(@Path("id_story") String id);
    @GET("getAllChapterOfStory_QQ/{id_story}")
    Call<List<MyChapter>> getAllChapterOfStory_QQ(@Path("id_story") String id);


    @GET("getAllImageOfChapter_EN/{id_chapter}")
    Call<List<MyImage>> getAllImageOfChapter_EN(@Path("id_chapter") String id);
    @GET("getAllImageOfChapter_QQ/{id_chapter}")
    Call<List<MyImage>> getAllImageOfChapter_QQ(@Path("id_chapter") String id);

    @GET("searchStory_EN/{name}")
    Call<List<MyStory>> searchStory_EN(@Path("name") String name, @Query("page") int page);
    @GET("searchStory_QQ/{name}")
    Call<List<MyStory>> searchStory_QQ(@Path("name") String name, @Query("page") int page);

    @GET("updateTrend_EN/{id_story}")
    Call<Integer> updateTrend_EN(@Path("id_story") String id);

    /**
     * Unlike updateTrend and updateTrend_EN, this variant sends the trend value as a second path
     * segment alongside the story id.
     */
    @GET("updateTrend_QQ/{id_story}/{trend}")
    Call<Integer> updateTrend_QQ(@Path("id_story") String id_story, @Path("trend") String trend);


    @GET("fixErroImageOfStory_EN/{id}")
    Call<String> fixErroImageOfStory_EN(@Path("id") String id);

    @GET("fixErroImageOfStory_QQ/{id}")
    Call<String> fixErroImageOfStory_QQ(@Path("id") String id);


    /**
     * Chapter image repair has only _EN and _QQ routes here and no unsuffixed one.
     */
    @GET("fixImageErrorOfChapter_EN/{id}")
    Call<String> fixImageErrorOfChapter_EN(@Path("id") String id);

    @GET("fixImageErrorOfChapter_QQ/{id}")
    Call<String> fixImageErrorOfChapter_QQ(@Path("id") String id);
}
