/*
 * Wraps a Retrofit REST API for news, users, comments, tags, avatars and trivia behind static
 * helper methods that callers use instead of the interface directly. Each helper sends the fixed
 * platform header and builds any request body. Helpers for user-specific endpoints choose between
 * two parallel interface methods: when the token argument is null they send an HTTP Basic
 * Authorization header built from username and password, otherwise they send the token in an
 * X-access-token header. All helpers share one lazily built TLifeService proxy whose Gson instance
 * turns numeric JSON dates into Date objects. Calls are asynchronous, and results arrive only
 * through the supplied Callback.
 */
package com.telnerex.tlifeandroid.services;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.model.Categoria;
import com.telnerex.tlifeandroid.model.ComentariosResponse;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.model.NoticiaResponse;
import com.telnerex.tlifeandroid.model.NoticiasConComentariosResponse;
import com.telnerex.tlifeandroid.model.RatingNoticia;
import com.telnerex.tlifeandroid.model.Tag;
import com.telnerex.tlifeandroid.model.UpdateAvatarResponse;
import com.telnerex.tlifeandroid.model.User;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

public class RestServices {

    /**
     * Both URLs are read from string resources when the class is first loaded, so the context
     * returned by MyApplication.getAppContext must already exist by then. API_URL is the base
     * endpoint that every interface path is resolved against.
     */
    public static final String SERVER_URL = MyApplication.getAppContext().getString(R.string.SERVER_URL);
    public static final String API_URL = MyApplication.getAppContext().getString(R.string.API_URL);
    private static String TAG = RestServices.class.getName();
    /**
     * Sent unchanged as the platform header on every request made through this class.
     */
    private static final String PLATFORM = "3";

    /**
     * Retrofit interface whose annotations define each HTTP method, path, header, query and body.
     * Methods ending in Facebook mirror a Basic-auth twin but take an X-access-token header
     * instead of Authorization. Every method is void and ends in a Callback, so Retrofit runs it
     * asynchronously and reports back only through that callback.
     */
    public interface TLifeService {

        /**
         * Query keys use bracketed names such as filter[page]. The tags value is the comma-joined
         * id list built by the static noticias helper.
         */
        @GET("/news")
        void noticias(@Header("platform") String platform,
                      @Query("filter[page]") String page,
                      @Query("filter[items_per_page]") String items,
                      @Query("filter[tags]") String tag,
                      Callback<NoticiaResponse> callback);

        @GET("/search_news")
        void search(@Header("platform") String platform,
                    @Query("filter[page]") String page,
                    @Query("filter[items_per_page]") String items,
                    @Query("filter[s]") String searchText,
                    Callback<NoticiaResponse> callback);

        /**
         * Uses the same search endpoint as search, but filters by author instead of by search
         * text.
         */
        @GET("/search_news")
        void noticiasColaborador(@Header("platform") String platform,
                                 @Query("filter[page]") String page,
                                 @Query("filter[items_per_page]") String items,
                                 @Query("filter[author]") String idColaborador,
                                 Callback<NoticiaResponse> callback);


        @GET("/news/{id}")
        void noticia(@Header("platform") String platform,
                     @Path("id") String idNoticia,
                     @Header("Authorization") String authorization,
                     Callback<Noticia> callback);

        @GET("/news/{id}")
        void noticiaFacebook(@Header("platform") String platform,
                             @Path("id") String idNoticia,
                             @Header("X-access-token") String token,
                             Callback<Noticia> callback);

        /**
         * The body is a raw JSON TypedInput rather than a model object, so the Gson converter does
         * not serialize it; the static noticiaUrl helper builds it.
         */
        @POST("/get_news_item")
        void noticiaUrl(@Header("platform") String platform,
                        @Body TypedInput body,
                        Callback<Noticia> callback);

        @GET("/news/{id}/related")
        void noticiasRelacionadas(@Header("platform") String platform,
                                  @Path("id") String idNoticia,
                                  Callback<NoticiaResponse> callback);

        @POST("/news/{id}/ratings")
        void rateNoticia(@Header("platform") String platform,
                         @Path("id") String idNoticia,
                         @Header("Authorization") String authorization,
                         @Body TypedInput rating,
                         Callback<RatingNoticia> callback);

        @POST("/news/{id}/ratings")
        void rateNoticiaFacebook(@Header("platform") String platform,
                                 @Path("id") String idNoticia,
                                 @Header("X-access-token") String token,
                                 @Body TypedInput rating,
                                 Callback<RatingNoticia> callback);

        @GET("/taxonomies/category/terms")
        void categorias(@Header("platform") String platform,
                        Callback<List<Categoria>> callback);

        @GET("/category_tags")
        void tags(@Header("platform") String platform,
                  Callback<List<Tag>> callback);

        @GET("/users/me/tags")
        void userTags(@Header("platform") String platform,
                      @Header("Authorization") String authorization,
                      Callback<List<Tag>> callback);

        @GET("/users/me/tags")
        void userTagsFacebook(@Header("platform") String platform,
                              @Header("X-access-token") String token,
                              Callback<List<Tag>> callback);

        @GET("/users/me/share")
        void userShare(
                @Header("platform") String platform,
                @Query("post_id") int post_id,
               @Header("Authorization") String authorization,
               @Query("app") String app,
                      Callback<List<Tag>> callback);

        @GET("/users/me/share")
        void userShareFacebook(
                @Header("platform") String platform,
                @Query("post_id") int post_id,
                       @Header("X-access-token") String token,
                @Query("app") String app,
                      Callback<List<Tag>> callback);

        @GET("/users/me")
        void getMyUser(@Header("platform") String platform,
                       @Header("Authorization") String authorization,
                       Callback<User> callback);

        @GET("/users/me")
        void getMyUserFacebook(@Header("platform") String platform,
                               @Header("X-access-token") String token,
                               Callback<User> callback);

        @GET("/users/{id}")
        void getUser(@Header("platform") String platform,
                     @Header("Authorization") String authorization,
                     @Path("id") String idUsuario,
                     Callback<User> callback);

        @GET("/users/{id}")
        void getUserFacebook(@Header("platform") String platform,
                             @Header("X-access-token") String token,
                             @Path("id") String idUsuario,
                             Callback<User> callback);

        /**
         * The query string context=edit is fixed inside the path, and this endpoint exists only in
         * a Basic-auth form.
         */
        @GET("/users/{id}?context=edit")
        void getUserConMail(@Header("platform") String platform,
                            @Path("id") String idUsuario,
                            @Header("Authorization") String authorization,
                            Callback<User> callback);

        @POST("/users/register")
        void registerUser(@Header("platform") String platform,
                          @Body User user,
                          Callback<User> callback);

        /**
         * The token travels in the URL path rather than in a header.
         */
        @GET("/login_remote_fb/{token}")
        void registerUserFacebook(@Header("platform") String platform,
                                  @Path("token") String token,
                                  Callback<JSONObject> callback);

        @POST("/users/{id}")
        void updateUser(@Header("platform") String platform,
                        @Path("id") String idUsuario,
                        @Header("Authorization") String authorization,
                        @Body User user,
                        Callback<User> callback);

        @POST("/users/{id}")
        void updateUserFacebook(@Header("platform") String platform,
                                @Path("id") String idUsuario,
                                @Header("X-access-token") String token,
                                @Body User user,
                                Callback<User> callback);

        @GET("/news/{idNoticia}/comments")
        void comentarios(@Header("platform") String platform,
                         @Header("Authorization") String authorization,
                         @Path("idNoticia") String idNoticia,
                         @Query("items_per_page") String items,
                         @Query("page") String page,
                         @Query("parent_id") String parent_id,
                         Callback<ComentariosResponse> callback);

        @GET("/news/{idNoticia}/comments")
        void comentariosFacebook(@Header("platform") String platform,
                                 @Header("X-access-token") String token,
                                 @Path("idNoticia") String idNoticia,
                                 @Query("items_per_page") String items,
                                 @Query("page") String page,
                                 @Query("parent_id") String parent_id,
                                 Callback<ComentariosResponse> callback);

        @GET("/users/{userId}/comments")
        void comentariosUsuario(@Header("platform") String platform,
                         @Header("Authorization") String authorization,
                         @Path("userId") String userId,
                         Callback<NoticiasConComentariosResponse> callback);

        @GET("/users/{userId}/comments")
        void comentariosUsuarioFacebook(@Header("platform") String platform,
                                @Header("X-access-token") String token,
                                @Path("userId") String userId,
                                Callback<NoticiasConComentariosResponse> callback);

        @POST("/news/{idNoticia}/comments")
        void addComentario(@Header("platform") String platform,
                           @Header("Authorization") String authorization,
                           @Path("idNoticia") String idNoticia,
                           @Body Map<String, String> params,
                           Callback<Map<String, String>> callback);

        @POST("/news/{idNoticia}/comments")
        void addComentarioFacebook(@Header("platform") String platform,
                                   @Header("X-access-token") String token,
                                   @Path("idNoticia") String idNoticia,
                                   @Body Map<String, String> params,
                                   Callback<Map<String, String>> callback);

        @POST("/users/me/tags")
        void saveUserTags(@Header("platform") String platform,
                          @Header("Authorization") String authorization,
                          @Body Map<String, List<Integer>> params,
                          Callback<List<Integer>> callback);

        @POST("/users/me/tags")
        void saveUserTagsFacebook(@Header("platform") String platform,
                                  @Header("X-access-token") String token,
                                  @Body Map<String, List<Integer>> params,
                                  Callback<List<Integer>> callback);

        @POST("/send_token_push")
        void sendTokenPush(@Header("platform") String platform,
                           @Header("Authorization") String authorization,
                           @Body Map<String, Object> params,
                           Callback<Object> callback);

        @POST("/send_token_push")
        void sendTokenPushFacebook(@Header("platform") String platform,
                                @Header("X-access-token") String token,
                                   @Body Map<String, Object> params,
                                   Callback<Object> callback);

        @POST("/comments/{idComentario}/like")
        void likeComentario(@Header("platform") String platform,
                            @Header("Authorization") String authorization,
                            @Path("idComentario") String idComentario,
                            Callback<Object> callback);

        @POST("/comments/{idComentario}/like")
        void likeComentarioFacebook(@Header("platform") String platform,
                                @Header("X-access-token") String token,
                                @Path("idComentario") String idComentario,
                                Callback<Object> callback);

        @POST("/comments/{idComentario}/dislike")
        void dislikeComentario(@Header("platform") String platform,
                            @Header("Authorization") String authorization,
                            @Path("idComentario") String idComentario,
                            Callback<Object> callback);

        @POST("/comments/{idComentario}/dislike")
        void dislikeComentarioFacebook(@Header("platform") String platform,
                                @Header("X-access-token") String token,
                                @Path("idComentario") String idComentario,
                                Callback<Object> callback);

        @POST("/recoverPassword")
        void recoverPassword(@Header("platform") String platform,
                             @Body Map<String, String> params,
                             Callback<Map<String, String>> callback);


        /**
         * Multipart upload whose single part is named simple-local-avatar; the TypedFile supplies
         * both the file content and its MIME type.
         */
        @Multipart
        @POST("/users/me/avatar")
        void updateAvatar(@Header("platform") String platform,
                          @Header("Authorization") String authorization,
                          @Part("simple-local-avatar") TypedFile file,
                          Callback<UpdateAvatarResponse> callback);

        @Multipart
        @POST("/users/me/avatar")
        void updateAvatarFacebook(@Header("platform") String platform,
                                  @Header("X-access-token") String token,
                                  @Part("simple-local-avatar") TypedFile file,
                                  Callback<UpdateAvatarResponse> callback);

        @POST("/trivia")
        void sendRespuestaTrivia(@Header("platform") String platform,
                                 @Header("Authorization") String authorization,
                                 @Body Map<String, Integer> params,
                                 Callback<Map<String, Boolean>> callback);

        @POST("/trivia")
        void sendRespuestaTriviaFacebook(@Header("platform") String platform,
                                         @Header("X-access-token") String token,
                                         @Body Map<String, Integer> params,
                                         Callback<Map<String, Boolean>> callback);

    }



    /**
     * One shared proxy, built on first use by getRestServicesApi and then reused by every helper.
     */
    private static TLifeService service;

    //Convierte la fecha Unix time recibida del servidor a un Date de Java
    static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                // Registered only for Date, so every other type keeps Gson's default mapping. The
                // JSON element must be a primitive that reads as a long; getAsJsonPrimitive or
                // getAsLong throws otherwise.
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    // The Date constructor reads the long as milliseconds since the epoch, so a
                    // value of 1000 becomes one second past the epoch.
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }})
            .create();

    /**
     * Builds the adapter on the first call and returns the cached proxy on every later call. The
     * GsonConverter makes both request bodies and responses go through the shared gson. BASIC
     * logging records the request line and the response status.
     */
    public static TLifeService getRestServicesApi() {
        if (service == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(API_URL)
                    .setConverter(new GsonConverter(gson))
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();
            service = restAdapter.create(TLifeService.class);
        }
        return service;
    }

    /**
     * En el callback se ejecuta la lógica que debe realizarse al recibir la respuesta del servidor
     *
     */
    public static void noticias(String page, String items, HashMap<Integer, Tag> tags, Callback<NoticiaResponse> callback){

        // Builds a comma-separated list of tag ids. For tags with term_id 4 and 9, the loop yields
        // "4,9," and the trim below leaves "4,9". The order follows the HashMap's value iteration,
        // not insertion order. An empty map leaves an empty string, which is still passed as the
        // tags filter.
        String tagsString = "";

        for(Tag tag:tags.values()){
            tagsString += tag.term_id +",";
        }

        // Removes only the single trailing comma; the guard skips the substring when the map was
        // empty.
        if( tagsString.endsWith (",")){
            tagsString = tagsString.substring(0,tagsString.lastIndexOf (","));
        }

        // The platform constant, the paging strings and the joined tags go straight to the
        // interface method.
        RestServices.getRestServicesApi().noticias(PLATFORM,page,items,tagsString,callback);
    }

    public static void search(String page, String items, String searchText, Callback<NoticiaResponse> callback){
        RestServices.getRestServicesApi().search(PLATFORM,page,items,searchText, callback);
    }

    public static void noticiasColaborador(String page, String items, String idColaborador, Callback<NoticiaResponse> callback){
        RestServices.getRestServicesApi().noticiasColaborador(PLATFORM,page,items,idColaborador, callback);
    }

    /**
     * The auth style depends only on token: null selects Basic auth from the credentials, and any
     * other value, even an empty string, selects the X-access-token variant. The other
     * authenticated helpers below follow the same rule.
     */
    public static void noticia(String username, String password, String token, String idNoticia, Callback<Noticia> callback){
        if(token == null){
            // Basic credentials are "username:password" encoded as Base64. NO_WRAP keeps the
            // result on one line so the header contains no line breaks. For "user:pw" (7 bytes),
            // the encoding is 12 characters ending in "==". getBytes() uses the platform default
            // charset.
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().noticia(PLATFORM, idNoticia, authorization, callback);
        } else {
            RestServices.getRestServicesApi().noticiaFacebook(PLATFORM, idNoticia, token, callback);
        }
    }

    public static void noticiasRelacionadas(String idNoticia, Callback<NoticiaResponse> callback){
        RestServices.getRestServicesApi().noticiasRelacionadas(PLATFORM, idNoticia, callback);
    }

    /**
     * Sends {"url": urlNoticia} as a hand-built JSON body. A null url yields an empty object,
     * because JSONObject.put with a null value removes the key instead of storing it.
     */
    public static void noticiaUrl(String urlNoticia, Callback<Noticia> callback){
        JSONObject obj = new JSONObject();
        try {
            obj.put("url",urlNoticia);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = obj.toString();

        try {
            // The content type is set explicitly because the raw bytes skip the converter.
            TypedInput body = new TypedByteArray("application/json", json.getBytes("UTF-8"));
            RestServices.getRestServicesApi().noticiaUrl(PLATFORM, body, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"rating": rate} the same way noticiaUrl builds its body. The float is widened to
     * double when stored, so 3.5f becomes {"rating":3.5}.
     */
    public static void rateNoticia(String username, String password, String token, String idNoticia, float rate, Callback<RatingNoticia> callback){
        JSONObject obj = new JSONObject();
        try {
            obj.put("rating",rate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = obj.toString();

        try {
            TypedInput body = new TypedByteArray("application/json", json.getBytes("UTF-8"));
            // The auth branch sits inside the try so both variants send the same encoded body.
            if(token == null){
                String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
                RestServices.getRestServicesApi().rateNoticia(PLATFORM,idNoticia, authorization,body,callback);
            } else {
                RestServices.getRestServicesApi().rateNoticiaFacebook(PLATFORM,idNoticia,token,body,callback);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void categorias(Callback<List<Categoria>> callback){
        RestServices.getRestServicesApi().categorias(PLATFORM, callback);
    }

    public static void tags(Callback<List<Tag>> callback){
        RestServices.getRestServicesApi().tags(PLATFORM, callback);
    }

    public static void userTags(String username, String password,String token, Callback<List<Tag>> callback){
        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().userTags(PLATFORM, authorization, callback);
        } else {
            RestServices.getRestServicesApi().userTagsFacebook(PLATFORM,token, callback);
        }
    }

    /**
     * post_id and app go as query parameters, while the auth header follows the usual token rule.
     */
    public static void userShare(String username, String password,String token, int post_id, String app, Callback<List<Tag>> callback){
        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().userShare(PLATFORM,post_id, authorization,app, callback);
        } else {
            RestServices.getRestServicesApi().userShareFacebook(PLATFORM,post_id,token,app, callback);
        }
    }

    public static void getMyUser(String username,String password, String token, Callback<User> callback){

        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().getMyUser(PLATFORM, authorization, callback);
        } else {
            RestServices.getRestServicesApi().getMyUserFacebook(PLATFORM, token, callback);
        }
    }

    public static void getUser(String username,String password, String token, String idUser, Callback<User> callback){

        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().getUser(PLATFORM, authorization, idUser, callback);
        } else {
            RestServices.getRestServicesApi().getUserFacebook(PLATFORM, token, idUser, callback);
        }
    }

    /**
     * Always uses Basic auth. The int id is converted to its decimal string for the path, so 42
     * becomes "42".
     */
    public static void getUserConMail(String username, String password, int userId,  Callback<User> callback){
        String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
        RestServices.getRestServicesApi().getUserConMail(PLATFORM,""+userId,authorization,callback);
    }

    /**
     * No auth header is sent; the shared gson converter serializes the User object as the JSON
     * body.
     */
    public static void registerUser(User user, Callback<User> callback){
        RestServices.getRestServicesApi().registerUser(PLATFORM, user, callback);
    }

    /**
     * The response is declared as JSONObject but is still parsed by the Gson converter like every
     * other response.
     */
    public static void registerUserFacebook(String token, Callback<JSONObject> callback){
        RestServices.getRestServicesApi().registerUserFacebook(PLATFORM, token, callback);
    }

    /**
     * user.ID supplies the path id while the same object is also the request body, so ID must be
     * set before calling. A null user throws before any request is made.
     */
    public static void updateUser(String username,String password, String token,User user, Callback<User> callback){
        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            // The id is turned into a string by concatenation, so an ID of 15 becomes "15".
            RestServices.getRestServicesApi().updateUser(PLATFORM, user.ID + "", authorization, user, callback);
        } else {
            RestServices.getRestServicesApi().updateUserFacebook(PLATFORM, user.ID + "", token, user, callback);
        }
    }

    /**
     * A null or empty parent id is replaced by "0" before sending. Any other value, including
     * non-numeric text, passes through unchanged.
     */
    public static void comentarios(String username, String password,String token, String idNoticia, String numeroItems, String pagina, String idPadre,  Callback<ComentariosResponse> callback){
        if(idPadre == null || idPadre.length() < 1)
            idPadre = "0";
        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().comentarios(PLATFORM, authorization, idNoticia, numeroItems, pagina, idPadre, callback);
        } else {
            RestServices.getRestServicesApi().comentariosFacebook(PLATFORM, token, idNoticia, numeroItems, pagina, idPadre, callback);
        }
    }

    public static void comentariosUsuario(String username, String password,String token,  String userId,  Callback<NoticiasConComentariosResponse> callback){
        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().comentariosUsuario(PLATFORM, authorization, userId, callback);
        } else {
            RestServices.getRestServicesApi().comentariosUsuarioFacebook(PLATFORM, token, userId, callback);
        }
    }

    /**
     * Applies the same parent-id default as comentarios. The content and comment_parent values
     * then go into a string map that gson writes as the JSON body; a null content is written
     * according to gson's null handling.
     */
    public static void addComentario(String username, String password,String token, String idNoticia, String content, String idPadre, Callback<Map<String, String>> callback ){
        if(idPadre == null || idPadre.length() < 1)
            idPadre = "0";
        Map<String, String> map = new HashMap<>();
        map.put("content",content );
        map.put("comment_parent", idPadre );
        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().addComentario(PLATFORM, authorization, idNoticia, map, callback);
        } else {
            RestServices.getRestServicesApi().addComentarioFacebook(PLATFORM, token, idNoticia, map, callback);
        }
    }

    /**
     * Wraps the tag ids under a single tags key, so [3,7] is sent as {"tags":[3,7]}. An empty list
     * sends {"tags":[]}.
     */
    public static void saveUserTags(String username, String password,String token, List<Integer> tags, Callback<List<Integer>> callback ){
        Map<String,List<Integer>> map = new HashMap<>();
        map.put("tags",tags);
        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().saveUserTags(PLATFORM, authorization, map, callback);
        } else {
            RestServices.getRestServicesApi().saveUserTagsFacebook(PLATFORM, token, map, callback);
        }
    }

    /**
     * The body carries the push token string under token, plus a fixed mobile_type of 2 that gson
     * writes as a JSON number.
     */
    public static void sendTokenPush(String username, String password,String token, String tknPush, Callback<Object> callback){
        Map<String,Object> map = new HashMap<>();
        map.put("token",tknPush);
        map.put("mobile_type",2);
        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().sendTokenPush(PLATFORM, authorization, map, callback);
        } else {
            RestServices.getRestServicesApi().sendTokenPushFacebook(PLATFORM, token, map, callback);
        }
    }

    public static void likeComentario(String username, String password,String token, String idComentario, Callback<Object> callback ){

        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().likeComentario(PLATFORM, authorization, idComentario, callback);
        } else {
            RestServices.getRestServicesApi().likeComentarioFacebook(PLATFORM, token, idComentario, callback);
        }
    }

    public static void dislikeComentario(String username, String password,String token, String idComentario, Callback<Object> callback ){

        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().dislikeComentario(PLATFORM, authorization, idComentario, callback);
        } else {
            RestServices.getRestServicesApi().dislikeComentarioFacebook(PLATFORM, token, idComentario, callback);
        }
    }

    /**
     * Unauthenticated request whose JSON body is {"email": email}.
     */
    public static void recoverPassword(String email, Callback<Map<String, String>> callback ){
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        RestServices.getRestServicesApi().recoverPassword(PLATFORM, map, callback);
    }

    /**
     * The TypedFile is passed unchanged as the multipart part defined on the interface.
     */
    public static void updateAvatar(String username, String password,String token, TypedFile file, Callback<UpdateAvatarResponse> callback ){
        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().updateAvatar(PLATFORM, authorization, file, callback);
        } else {
            RestServices.getRestServicesApi().updateAvatarFacebook(PLATFORM, token, file, callback);
        }
    }

    /**
     * Both ints are boxed into the map, so idTrivia 12 and answer 3 are sent as a body with id 12
     * and answer 3. The reply is read as a map from names to booleans.
     */
    public static void sendRespuestaTrivia(String username, String password,String token, int idTrivia, int answer, Callback<Map<String, Boolean>> callback ){
        Map<String, Integer> map = new HashMap<>();
        map.put("id", idTrivia);
        map.put("answer", answer);
        if(token == null) {
            String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
            RestServices.getRestServicesApi().sendRespuestaTrivia(PLATFORM, authorization, map, callback);
        } else {
            RestServices.getRestServicesApi().sendRespuestaTriviaFacebook(PLATFORM, token, map, callback);
        }
    }

}
