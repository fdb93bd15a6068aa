/*
 * Declares the app's HTTP calls for Retrofit, which turns each annotated method into a request
 * once the factory classes in this package call retrofit.create on the interface. Every method
 * returns an rx Observable that sends its request only when subscribed, and sends it again on each
 * new subscription. No path has a leading slash, so each one resolves under the base URL of
 * whichever factory built the proxy. @Body objects are written as JSON, and replies are parsed by
 * the Gson converter those factories install. Most calls take the token explicitly as an
 * Authorization header, which is separate from the Authentication header the token-taking
 * factories add.
 */
package co.obleza.livdo.network;

import co.obleza.livdo.model.requests.AddChatRequest;
import co.obleza.livdo.model.requests.AddCommentRequest;
import co.obleza.livdo.model.requests.AddIssueRequest;
import co.obleza.livdo.model.requests.AddPostRequest;
import co.obleza.livdo.model.requests.AuthoriseUserRequest;
import co.obleza.livdo.model.requests.DeleteNotificationRequest;
import co.obleza.livdo.model.requests.EditCompanyDetailsRequest;
import co.obleza.livdo.model.requests.EditDetailsRequest;
import co.obleza.livdo.model.requests.ForgotPasswordRequest;
import co.obleza.livdo.model.requests.MeetingInviteRequest;
import co.obleza.livdo.model.requests.MeetingRoomBookingRequest;
import co.obleza.livdo.model.requests.RegisterUserLockRequest;
import co.obleza.livdo.model.requests.SetPasswordRequest;
import co.obleza.livdo.model.requests.UpdateBookingRequest;
import co.obleza.livdo.model.requests.UpdateDeviceIdRequest;
import co.obleza.livdo.model.requests.UpdateInvoicesRequest;
import co.obleza.livdo.model.requests.UpdateIssueRequest;
import co.obleza.livdo.model.requests.UpdateNotificationRequest;
import co.obleza.livdo.model.requests.UpdateSettingsRequest;
import co.obleza.livdo.model.requests.UpdateVisibilityRequest;
import co.obleza.livdo.model.requests.UploadLogRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.model.responses.AppConfigsResponse;
import co.obleza.livdo.model.responses.AuthoriseUserResponse;
import co.obleza.livdo.model.responses.BookingRoomResponse;
import co.obleza.livdo.model.responses.CapturePaymentRequest;
import co.obleza.livdo.model.responses.ChatListResponse;
import co.obleza.livdo.model.responses.ChatsResponse;
import co.obleza.livdo.model.responses.CommentsResponse;
import co.obleza.livdo.model.responses.CommunityFeedsResponse;
import co.obleza.livdo.model.responses.CompanyDetailsResponse;
import co.obleza.livdo.model.responses.CompanyListResponse;
import co.obleza.livdo.model.responses.CompanyMembersResponse;
import co.obleza.livdo.model.responses.InvoicesResponse;
import co.obleza.livdo.model.responses.IssuesResponse;
import co.obleza.livdo.model.responses.LocationsListResponse;
import co.obleza.livdo.model.responses.LoginUserLockResponse;
import co.obleza.livdo.model.responses.MeetingRoomBookingResponse;
import co.obleza.livdo.model.responses.MeetingRoomListResponse;
import co.obleza.livdo.model.responses.MemberDetailsResponse;
import co.obleza.livdo.model.responses.MemberListResponse;
import co.obleza.livdo.model.responses.NotificationsResponse;
import co.obleza.livdo.model.responses.PreviousBookingsResponse;
import co.obleza.livdo.model.responses.ShowLocksResponse;
import co.obleza.livdo.model.responses.UpcomingBookingsResponse;
import co.obleza.livdo.model.responses.UserDetailsResponse;
import co.obleza.livdo.model.responses.VerifyUserResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface RetrofitInterface {

    /**
     * Registration and loginUserLock below send the same RegisterUserLockRequest body, and neither
     * declares an Authorization header.
     */
    @POST("user/register")
    Observable<APIResponse> registerUserLock(@Body RegisterUserLockRequest request);

    /**
     * Shares the user/login path with authoriseUser. The two differ only in body and reply type,
     * so the host that answers depends on the base URL of the proxy used.
     */
    @POST("user/login")
    Observable<LoginUserLockResponse> loginUserLock(@Body RegisterUserLockRequest request);

    @POST("key/syncData")
    Observable<ShowLocksResponse> showLocks(@Query("clientId") String clientId,
                                            @Query("accessToken") String accessToken,
                                            @Query("lastUpdateDate") long lastUpdateDate,
                                            @Query("date") long date);

    @POST("user/login")
    Observable<AuthoriseUserResponse> authoriseUser(@Body AuthoriseUserRequest request);

    @PUT("user/logout")
    Observable<APIResponse> logout(@Header("Authorization") String access_token);

    @POST("user/forgotPassword")
    Observable<APIResponse> forgotPassword(@Header("Authorization") String access_token,
                                           @Body ForgotPasswordRequest request);

    /**
     * The int space_id is always sent, 0 included, because a primitive cannot be null. The email
     * is URL-encoded as a query value.
     */
    @GET("user/verifiyEmail")
    Observable<VerifyUserResponse> getSpaceId(@Query("email") String email,
                                              @Query("space_id") int space_id);

    @GET("meetingRoom/bookings")
    Observable<BookingRoomResponse> getSlots(@Header("Authorization") String accessToken,
                                             @Query("date") String date,
                                             @Query("resource_id") Integer resource_id,
                                             @Query("open_time") String open_time,
                                             @Query("close_time") String close_time);

    /**
     * location_id is an int, so it is always present in the query.
     */
    @GET("meetingRoom/list")
    Observable<MeetingRoomListResponse>getMeetingRoomList(@Header("Authorization") String accessToken,
                                                          @Query("location_id") int location_id);

    @GET("meetingRoom/locations")
    Observable<LocationsListResponse>getLocationsList(@Header("Authorization") String accessToken);

    @POST("meetingRoom/addBooking")
    Observable<MeetingRoomBookingResponse>bookMeetingRoom(@Header("Authorization") String accessToken,
                                                          @Body MeetingRoomBookingRequest request);
    @POST("meetingRoom/inviteMembersForBooking")
    Observable<APIResponse> sendInvite(@Header("Authorization") String accessToken,
                                       @Body MeetingInviteRequest request);

    /**
     * Posts the CapturePaymentRequest fields payment_id and amount to the capture endpoint, and
     * only a generic APIResponse is parsed from the reply.
     */
    @POST("paymentCapture/razorpay")
    Observable<APIResponse> capturePayment(@Header("Authorization") String accessToken,
                                           @Body CapturePaymentRequest request);
    //community

    @GET("community/member/all")
    Observable<MemberListResponse> getMembers(@Header("Authorization") String accessToken);

    @GET("community/company/all")
    Observable<CompanyListResponse> getCompanies(@Header("Authorization") String accessToken);

    @GET("community/member/personalDetails/{alternate_id}")
    Observable<MemberDetailsResponse> getMemberDetails(@Header("Authorization") String accessToken,
                                                       @Path("alternate_id")String alternate_id);

    @GET("community/company/personalDetails/{alternate_id}")
    Observable<CompanyDetailsResponse> getCompanyDetails(@Header("Authorization") String accessToken,
                                                         @Path("alternate_id")String alternate_id);

    /**
     * The argument named alternate_id fills the {id} segment here, and because it is an int it is
     * always present.
     */
    @GET("community/company/members/{id}")
    Observable<CompanyMembersResponse> getCompanyMembers(@Header("Authorization") String accessToken,
                                                         @Path("id")int alternate_id);

    @GET("community/member/personalDetails/{user_id}")
    Observable<UserDetailsResponse> getUserDetails(@Header("Authorization") String accessToken,
                                                   @Path("user_id")String user_id);

    /**
     * updateAccountDetails, updateEmailVisibility and updateMobileVisibility send to this same PUT
     * path and differ from it only in the body object.
     */
    @PUT("community/member/update/{alternate_id}")
    Observable<APIResponse> updateSettings(@Header("Authorization") String accessToken,
                                                   @Body UpdateSettingsRequest request,
                                                   @Path("alternate_id")String user_id);

    @POST("news_feed/post/add")
    @Multipart
    Observable<APIResponse> addPost(@Header("Authorization") String accessToken,
                                                   @Part MultipartBody.Part filePart,
                                                   @Part("body") RequestBody body);

    /**
     * Editing a post sends AddPostRequest as a JSON body rather than as multipart parts.
     */
    @PUT("news_feed/post/update/{id}")
    Observable<APIResponse> updatePost(@Header("Authorization") String accessToken,
                                    @Path("id")int id,
                                    @Body AddPostRequest request);

    /**
     * Deletion goes out as a PUT with no body, not as an HTTP DELETE.
     */
    @PUT("news_feed/post/delete/{id}")
    Observable<APIResponse> deletePost(@Header("Authorization") String accessToken,
                                       @Path("id")int id);

    /**
     * Each array element becomes its own spaceIds parameter; for example, {3, 7} gives
     * spaceIds=3&spaceIds=7. Null elements are skipped, and a null array sends no spaceIds at all.
     */
    @GET("news_feed/post/all")
    Observable<CommunityFeedsResponse> getCommunityFeeds(@Header("Authorization") String accessToken,
                                                         @Query("spaceIds") Integer[] spaceid);

    /**
     * The post id goes in the path, and the int type query value travels with it and is always
     * sent.
     */
    @PUT("news_feed/post/updateLikes/{id}")
    Observable<APIResponse> updateLikes(@Header("Authorization") String accessToken,
                                        @Path("id")int id,
                                        @Query("type") int type);

    /**
     * Reads the comments for the post whose id fills the path, while addComments below sends only
     * a JSON body.
     */
    @GET("news_feed/comment/all/{id}")
    Observable<CommentsResponse> getComments(@Header("Authorization") String accessToken,
                                             @Path("id") int id);

    @POST("news_feed/comment/add")
    Observable<APIResponse> addComments(@Header("Authorization") String accessToken,
                                        @Body AddCommentRequest request);
    @GET("billing/invoice/all")
    Observable<InvoicesResponse> getInvoices(@Header("Authorization") String accessToken);

    @POST("issue/add")
    Observable<APIResponse> addIssue(@Header("Authorization") String accessToken,
                                     @Body AddIssueRequest request);

    /**
     * The int type filter is always sent, since a primitive cannot be null.
     */
    @GET("issue/all")
    Observable<IssuesResponse> getOpenIssues(@Header("Authorization") String accessToken,
                                             @Query("type") int type);

    /**
     * Takes the issue id from the path and the change from the UpdateIssueRequest body.
     */
    @PUT("issue/update/{id}")
    Observable<APIResponse> updateIssue(@Header("Authorization") String accessToken,
                                        @Path("id") int id,
                                        @Body UpdateIssueRequest request);

    /**
     * Parsed into AppConfigsResponse, whose success and not_verified flags stay false when the
     * reply lacks them.
     */
    @GET("community/member/appConfig")
    Observable<AppConfigsResponse> getAppConfigs(@Header("Authorization") String accessToken);

    @PUT("community/member/update/{id}")
    Observable<APIResponse> updateAccountDetails(@Header("Authorization") String accessToken,
                                                 @Path("id") String id,
                                                 @Body EditDetailsRequest request);

    @GET("chat/getAll")
    Observable<ChatListResponse> getChatLists(@Header("Authorization") String accessToken);

    /**
     * This method and getPreviousBookings call the same endpoint with the same query names. The
     * method chosen only picks the class the reply is parsed into; the date and type values are
     * what differ on the wire.
     */
    @GET("meetingRoom/bookingsByMember")
    Observable<UpcomingBookingsResponse> getUpcomingBookings(@Header("Authorization") String accessToken,
                                                             @Query("date") String date,
                                                             @Query("type") int type);

    @GET("meetingRoom/bookingsByMember")
    Observable<PreviousBookingsResponse> getPreviousBookings(@Header("Authorization") String accessToken,
                                                             @Query("date") String date,
                                                             @Query("type") int type);

    /**
     * Email and mobile visibility share one path and one body type, so on the wire the two calls
     * differ only in the request contents.
     */
    @PUT("community/member/update/{id}")
    Observable<APIResponse> updateEmailVisibility(@Header("Authorization") String accessToken,
                                                  @Path("id") String id,
                                                  @Body UpdateVisibilityRequest request);

    @PUT("community/member/update/{id}")
    Observable<APIResponse> updateMobileVisibility(@Header("Authorization") String accessToken,
                                                  @Path("id") String id,
                                                  @Body UpdateVisibilityRequest request);

    /**
     * Sends only the SetPasswordRequest body, with no Authorization header.
     */
    @PUT("user/resetPassword")
    Observable<APIResponse> setPassword(@Body SetPasswordRequest request);

    /**
     * recipient_id is an int query value and is always sent.
     */
    @GET("chat/getAllByRecipientId")
    Observable<ChatsResponse>getChats(@Header("Authorization") String accessToken,
                                      @Query("recipient_id") int recipient_id);

    @POST("chat/add")
    Observable<APIResponse>addChat(@Header("Authorization") String accessToken,
                                   @Body AddChatRequest request);

    @GET("notification/all")
    Observable<NotificationsResponse>getNotifications(@Header("Authorization") String accessToken);

    @GET("billing/invoice/download")
    Observable<ResponseBody> downloadPDF(@Header("Authorization") String accessToken,
                                         @Query("s_no") String s_no);

    /**
     * Takes the invoice id from the path and the update from the UpdateInvoicesRequest JSON body.
     */
    @PUT("billing/invoice/updatePaymentStatus/{id}")
    Observable<APIResponse>updateInvoices(@Header("Authorization") String accessToken,
                                                          @Path("id") int id,
                                                          @Body UpdateInvoicesRequest request);
    /**
     * The argument named id fills the {booking_id} segment.
     */
    @PUT("meetingRoom/updateBooking/{booking_id}")
    Observable<APIResponse>updateBookings(@Header("Authorization") String accessToken,
                                                          @Path("booking_id") int id,
                                                          @Body UpdateBookingRequest request);
    /**
     * Unlike the invoice and booking updates, the company id here is a String.
     */
    @PUT("community/company/update/{id}")
    Observable<APIResponse>updateCompanyDetails(@Header("Authorization") String accessToken,
                                                          @Path("id") String id,
                                                          @Body EditCompanyDetailsRequest request);
    @HTTP(method = "DELETE", path = "notification/remove", hasBody = true)
    Observable<APIResponse>deleteNotifications(@Header("Authorization") String accessToken,
                                                @Body DeleteNotificationRequest request);

    @PUT("notification/update/{id}")
    Observable<APIResponse>updateNotifications(@Header("Authorization") String accessToken,
                                               @Path("id") int id,
                                               @Body UpdateNotificationRequest request);

    /**
     * Posts an UploadLogRequest to record/add together with the token header.
     */
    @POST("record/add")
    Observable<APIResponse>uploadLog(@Header("Authorization") String accessToken,
                                               @Body UploadLogRequest request);

    /**
     * A PUT with a body only; unlike the other member updates, no member id appears in the path.
     */
    @PUT("community/member/device_id")
    Observable<APIResponse>updateDeviceId(@Header("Authorization") String accessToken,
                                     @Body UpdateDeviceIdRequest request);

}
