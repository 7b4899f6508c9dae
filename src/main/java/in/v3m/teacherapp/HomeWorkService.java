/*
 * Retrofit description of the paged homework list request, sent relative to HomeWorkApi's base
 * URL.
 */
package in.v3m.teacherapp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/*
 Interface class for retrofit to get links for APIs
 */
public interface HomeWorkService {
    /**
     * Each argument becomes a query parameter of that name; Retrofit leaves out any whose value is
     * null.
     */
    @GET("StudentHomework.aspx")
    Call<HWTopHomeWork> getHWTopHomeWork(
            @Query("GroupCode") String GroupCode,
            @Query("BranchCode") String BranchCode,
            @Query("EmployeeId") String EmployeeId,
            @Query("ClassCode") String ClassCode,
            @Query("SectionId") String SectionId,
            @Query("subjectCode") String subjectCode,
            @Query("HWType") String HWType,
            @Query("ForUser") String ForUser,
            @Query("pageno") int PageNo
    );
}
