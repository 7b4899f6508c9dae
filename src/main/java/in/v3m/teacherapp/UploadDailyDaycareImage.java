package in.v3m.teacherapp;

// Upload screen for a daily activity's images: UploadImageActivity posting to the daily route (the server then lets the activity be published).
public class UploadDailyDaycareImage extends UploadImageActivity {

	@Override
	protected String uploadRoute() {
		return "/UploadDailyActivityImage";
	}
}
