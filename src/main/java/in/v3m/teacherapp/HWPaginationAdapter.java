/*
 * Feeds a RecyclerView with homework rows taken from a list of HWResult, plus an optional loading
 * footer. Rows are appended through add and addAll, replaced through setfilter and emptied through
 * clear, and each change notifies the view of the affected positions. addLoadingFooter appends a
 * blank HWResult and sets isLoadingAdded, so getItemViewType reports the last position as LOADING;
 * that row is inflated hidden and left unbound, and removeLoadingFooter clears the flag and drops
 * the last entry. Item rows show the homework text and an attachment panel when a file URL is
 * present, and taps start an external viewer or the details screen.
 */
package in.v3m.teacherapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/*
 Adapter class for recycler view to display list items
 */
public class HWPaginationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int LOADING = 1;
    private static final int ITEM = 0;
    /**
     * Backing list; every position the RecyclerView asks for indexes straight into it.
     */
    private List<HWResult> homeworkResults;

    /**
     * These hold parts of the attachment URL from the row bound most recently; each bind
     * overwrites them, so they never describe more than one row at a time.
     */
    String FilePath = "";
    String servername = "";
    String SCMDoc = "";
    String groupCode;
    String branchCode;
    String folder = "";
    String Stuclass = "";
    String StuSection = "";
    String FileName = "";
    int mYear;
    int mMonth;
    int mDay;
    String extention;

    private Context context;
    /**
     * True while the last list entry is the blank placeholder added by addLoadingFooter.
     */
    private boolean isLoadingAdded = false;

    public HWPaginationAdapter(Context context) {
        this.context = context;
        homeworkResults = new ArrayList<>();
    }

    public List<HWResult> gethomeworks() {
        return homeworkResults;
    }

    public void sethomeworks(List<HWResult> homeworks) {
        // Swaps in the caller's list without any notify call, so the caller must refresh the view,
        // and later add or remove calls change that same list.
        this.homeworkResults = homeworks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null if viewType is neither ITEM nor LOADING.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                //below line is to set the visibility to GONE
                v2.setVisibility(View.GONE);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.homework_child, parent, false);
        viewHolder = new homeworkVH(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the type check, so the footer position fetches its blank placeholder too,
        // which the LOADING branch then ignores.
        final HWResult result = homeworkResults.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                final homeworkVH HwVh = (homeworkVH) holder;
                HwVh.btnSubject.setText(result.getSubjectName());
                HwVh.tvHWTitle.setText(result.getHomeWorkName());
                HwVh.tvHomeworkDate.setText(result.getHomeWorkDate());
                HwVh.tvClassSection.setText(result.getClassSection());
                HwVh.tvHWText.setText(result.getHomeWorkDescription());


                // HomeworkFile must not be null for an item row, since equals is called on it
                // directly; an empty string hides the attachment panel.
                if(result.getHomeworkFile().equals("")){
                    FilePath = "";
                    HwVh.rlDownloadHeader.setVisibility(View.GONE);
                }
                else{
                    FilePath = result.getHomeworkFile();
                    HwVh.rlDownloadHeader.setVisibility(View.VISIBLE);
                }

                // The tags hold the raw URL even when it is empty.
                HwVh.ivHWAttachment.setTag(result.getHomeworkFile());
                HwVh.rlDownloadFile.setTag(result.getHomeworkFile());

                if (!FilePath.toString().equalsIgnoreCase("")) {
                    StringTokenizer st = new StringTokenizer(FilePath, "/");

                    // skip the scheme part of the URL
                    st.nextToken();
                    servername = st.nextToken();
                    SCMDoc = st.nextToken();
                    groupCode = st.nextToken();
                    branchCode = st.nextToken();
                    folder = st.nextToken();
                    Stuclass = st.nextToken();
                    StuSection = st.nextToken();
                    // The ninth token is taken as the file name, and any deeper segments are
                    // ignored.
                    FileName = st.nextToken();

                    // The extension is the part after the last dot, so "a.b.pdf" gives "pdf"; a
                    // name with no dot has none.
                    extention = FileName.lastIndexOf(".") < 0 ? "" : FileName.substring(FileName.lastIndexOf(".") + 1);

                    HwVh.tvHomeworkFileName.setText(FileName);
                    HwVh.tvHomeworkFileSize.setText(result.getHomeworkFileSize());


                    // Matching ignores case, so "PDF" and "pdf" get the same icon; xls and xlsx
                    // share one icon, as do jpg and jpeg, and any other extension, including none,
                    // gets ic_nofile.
                    if (extention.toString().equalsIgnoreCase("pdf")) {
                        HwVh.ivFileExtIcon.setImageResource(R.drawable.ic_pdffile);
                    } else if (extention.toString().equalsIgnoreCase("xlsx")) {
                        HwVh.ivFileExtIcon.setImageResource(R.drawable.ic_xlsfile);
                    } else if (extention.toString().equalsIgnoreCase("xls")) {
                        HwVh.ivFileExtIcon.setImageResource(R.drawable.ic_xlsfile);
                    } else if (extention.toString().equalsIgnoreCase("docx")) {
                        HwVh.ivFileExtIcon.setImageResource(R.drawable.ic_docfile);
                    } else if (extention.toString().equalsIgnoreCase("jpg")) {
                        HwVh.ivFileExtIcon.setImageResource(R.drawable.ic_jpgfile);
                    } else if (extention.toString().equalsIgnoreCase("jpeg")) {
                        HwVh.ivFileExtIcon.setImageResource(R.drawable.ic_jpgfile);
                    } else if (extention.toString().equalsIgnoreCase("gif")) {
                        HwVh.ivFileExtIcon.setImageResource(R.drawable.ic_giffile);
                    } else if (extention.toString().equalsIgnoreCase("png")) {
                        HwVh.ivFileExtIcon.setImageResource(R.drawable.ic_pngfile);
                    } else {
                        HwVh.ivFileExtIcon.setImageResource(R.drawable.ic_nofile);
                    }
                } else {
                    HwVh.rlDownloadHeader.setVisibility(View.GONE);
                }

                // Listeners are attached again on every bind because holders are recycled; each
                // one captures this row's final result, so a recycled view acts on its current
                // item.
                HwVh.rlDownloadFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadAttachment(result.getHomeworkFile());
                    }
                });

                HwVh.rlDownloadHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadAttachment(result.getHomeworkFile());
                    }
                });

                // A tap elsewhere on the row opens the homework's details screen.
                HwVh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, HomeworkDetailsActivity.class);
                        intent.putExtra("Subject", result.getSubjectName());
                        intent.putExtra("Title", result.getHomeWorkName());
                        intent.putExtra("Content", result.getHomeWorkDescription());
                        intent.putExtra("HWType", result.getHwType());
                        intent.putExtra("CompletionDate", result.getCompletionDate());
                        intent.putExtra("Attachment", result.getHomeworkFile());
                        context.startActivity(intent);
                    }
                });

                break;
            case LOADING:
//                Do nothing
                break;
        }

    }

    @Override
    public int getItemCount() {
        // A null list, which sethomeworks allows, counts as zero rows here.
        return homeworkResults == null ? 0 : homeworkResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the very last position becomes LOADING, and only while the footer flag is set; with
        // 5 entries and the flag on, position 4 is the footer.
        return (position == homeworkResults.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void DownloadAttachment(String file) {
        String downloadfile = file.toString();
        // Every whitespace character becomes %20 before parsing, so "my file.pdf" becomes
        // "my%20file.pdf"; the Intent then goes to whichever app handles that URI.
        String newdownloadfile = downloadfile.replaceAll("\\s", "%20");
        Uri uri = Uri.parse(newdownloadfile);
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(urlIntent);
    }

    /*
   Helpers
   _________________________________________________________________________________________________
    */

    public void setfilter(List<HWResult> homeworks) {
        // Copies into a fresh list, so later changes to the caller's list do not reach the
        // adapter, and the whole view is redrawn.
        homeworkResults = new ArrayList<>();
        homeworkResults.addAll(homeworks);
        notifyDataSetChanged();
    }

    public void add(HWResult r) {
        homeworkResults.add(r);
        // Notifies at the new last index, which is where the item was just appended.
        notifyItemInserted(homeworkResults.size() - 1);
    }

    public void addAll(List<HWResult> results) {
        for (HWResult result : results) {
            add(result);
        }
    }

    public void remove(HWResult r) {
        // HWResult does not override equals, so indexOf matches by identity and removes only the
        // first occurrence; an unknown item is ignored.
        int position = homeworkResults.indexOf(r);
        if (position > -1) {
            homeworkResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Clearing the flag first lets the placeholder be removed like an ordinary row.
        isLoadingAdded = false;
        // Removes index 0 repeatedly, with one removal notice per row, until the count reaches
        // zero.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The placeholder has every field null and is told apart only by its position and the
        // flag.
        add(new HWResult());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Assumes the list is non-empty, because getItem(-1) would throw; it removes whatever sits
        // last, whether or not it is the placeholder.
        int position = homeworkResults.size() - 1;
        HWResult result = getItem(position);

        if (result != null) {
            homeworkResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    public HWResult getItem(int position) {
        return homeworkResults.get(position);
    }

    /*
    View Holders
    _________________________________________________________________________________________________
     */

    /**
     * Main list's content ViewHolder
     */
    protected class homeworkVH extends RecyclerView.ViewHolder {
        Button btnSubject;
        private TextView tvHWTitle;
        private TextView tvHomeworkDate;
        private TextView tvClassSection;
        private TextView tvHWText;
        private TextView tvHomeworkFileName;
        private TextView tvHomeworkFileSize;
        private ImageView ivHWAttachment;
        RelativeLayout rlDownloadFile;
        RelativeLayout rlDownloadHeader;
        private ImageView ivFileExtIcon;
        private ProgressBar mProgress;

        /**
         * Looks the views up once per holder, so binding only sets their contents.
         */
        public homeworkVH(View itemView) {
            super(itemView);

            btnSubject = itemView.findViewById(R.id.btnSubject);
            tvHWTitle = itemView.findViewById(R.id.tvHWTitle);
            tvHomeworkDate = itemView.findViewById(R.id.tvHWDate);
            tvClassSection = itemView.findViewById(R.id.tvClassSection);
            tvHWText = itemView.findViewById(R.id.tvHWText);
            tvHomeworkFileName = itemView.findViewById(R.id.tvHomeworkFileName);
            tvHomeworkFileSize = itemView.findViewById(R.id.tvHomeworkFileSize);
            ivHWAttachment = itemView.findViewById(R.id.ivHWAttachment);
            rlDownloadFile = itemView.findViewById(R.id.rlDownloadFile);
            rlDownloadHeader = itemView.findViewById(R.id.rlDownloadHeader);
            ivFileExtIcon = itemView.findViewById(R.id.ivFileExtIcon);
        }
    }

    /**
     * ViewHolder for showing progress bar as the last element of recycler view
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        /**
         * Carries no views of its own, since the footer row is created hidden and never bound.
         */
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

}
