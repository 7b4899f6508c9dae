// Gson model of the StudentHomework.aspx answer: the page of homework rows under "lstHomework".
package in.v3m.teacherapp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HWTopHomeWork {

    @SerializedName("lstHomework")
    @Expose
    private List<HWResult> lstHomework = new ArrayList<>();

    public List<HWResult> getLstHomework() {
        return lstHomework;
    }
}
