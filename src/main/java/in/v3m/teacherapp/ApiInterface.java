/*
 * Declares a Retrofit endpoint that posts a form-encoded request to SubmitHomework.aspx, relative
 * to the client's base URL. The request carries an image string plus the homework's group, branch,
 * class, subject, section, user and id fields. The response is converted into an ImageClass.
 */
package in.v3m.teacherapp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {


    @FormUrlEncoded
    @POST("SubmitHomework.aspx")
    Call<ImageClass> uploadImage(
            @Field("imagefile") String imageString,
            @Field("groupcode") String groupCode,
            @Field("branchcode") String branchCode,
            @Field("homeworktitle") String homeworkTitle,
            @Field("classcode") String classCode,
            @Field("subjectcode") String subjectCode,
            @Field("homeworktype") String homeworkType,
            @Field("homeworkdescription") String homeworkDescription,
            @Field("homeworkdate") String homeworkDate,
            @Field("username") String userName,
            @Field("homeworkid") String homeworkId,
            @Field("sectioncode") String sectionCode
    );
}
