/*
 * Renders each ListIssue as a list_issue row showing the issue number, the date, the translated
 * status label, the short description and a colored map icon chosen from the raw status code. Rows
 * are recycled through a ViewHolder stored in each view's tag, so child views are looked up only
 * when a row is first inflated. Row data is read from a private list filled once in the
 * constructor.
 */
package com.evdenex.inspektors;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class IssueListAdapter extends ArrayAdapter<ListIssue> {
    /**
     * getView reads rows from this list, copied from the constructor argument, so later changes to
     * the caller's list do not reach it.
     */
    private ArrayList<ListIssue> listIssues = new ArrayList<ListIssue>();
    Context context;
    public IssueListAdapter(Context context, int textViewResourceId,
                            ArrayList<ListIssue> listIssues) {
        super(context, textViewResourceId, listIssues);
        this.listIssues.addAll(listIssues);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Log.v("ConvertView", String.valueOf(position));
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view, and its child lookups are
        // cached in a holder kept in the tag; a recycled row gets its holder back from the tag.
        if (convertView == null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.list_issue, null);

            holder = new ViewHolder();
            holder.issueNumber = (TextView) convertView.findViewById(R.id.textView4);
            holder.date = (TextView) convertView.findViewById(R.id.textView6);
            holder.status = (TextView) convertView.findViewById(R.id.textView12);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.imageView7);
            holder.comments = (TextView) convertView.findViewById(R.id.textView14);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ListIssue listIssue = listIssues.get(position);
        holder.issueNumber.setText("Ziņojuma Nr. "+listIssue.issueNumer);
        holder.date.setText("Datums: "+listIssue.date);
        holder.status.setText(listIssue.statusTranslated);
        holder.comments.setText(listIssue.comment);
        // The seven status codes are the same ones IssueListActivity can filter on, and each one
        // maps to its own drawable.
        if (listIssue.status.equals("new"))
            holder.statusIcon.setImageResource(R.drawable.gray_map);
        if (listIssue.status.equals("approved"))
            holder.statusIcon.setImageResource(R.drawable.red_map);
        if (listIssue.status.equals("in_progress"))
            holder.statusIcon.setImageResource(R.drawable.orange_map);
        if (listIssue.status.equals("pre_approve"))
            holder.statusIcon.setImageResource(R.drawable.yellow_map);
        if (listIssue.status.equals("resolved"))
            holder.statusIcon.setImageResource(R.drawable.green_map);
        if (listIssue.status.equals("forwarded"))
            holder.statusIcon.setImageResource(R.drawable.lightgreen_map);
        if (listIssue.status.equals("declined"))
            holder.statusIcon.setImageResource(R.drawable.blue_map);
        return convertView;

    }

    /**
     * Caches the five child views of one row so that rebinding skips findViewById.
     */
    private class ViewHolder {
        TextView issueNumber;
        TextView date;
        TextView status;
        ImageView statusIcon;
        TextView comments;
    }

}
