/*
 * Lists the tags from TagDao with each tag's task count, and lets the user open a tag's task list
 * or add, rename or delete a tag. initView reloads the tags into tages and rebinds the ListView;
 * it runs on every resume, after each save or delete, and whenever the content observer sees a
 * task, calendar or note change. A click or long press stores the row's list position and Tag in
 * current_tag_id and current_tag, and the edit and delete dialogs opened afterwards act on that
 * stored tag. The scroll position is saved when scrolling stops and restored on each reload.
 */
package com.teldemex.isharesync.activity.tag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.task.TaskListActivity;
import com.teldemex.isharesync.dao.TagDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TagActivity extends Activity
{
    /**
     * The tag the dialogs act on: an element of tages when editing or deleting, or a fresh Tag
     * when adding, so a rename changes the object in the list itself.
     */
    private Tag current_tag;
    /**
     * Holds a row position into tages, not a tag id from the store; editTag sets it to -1 for a
     * new tag.
     */
    private int current_tag_id;

    /**
     * Snapshot from the last initView; list positions index into it, which holds because the
     * adapter rows are built from it in the same order.
     */
    private ArrayList<Tag> tages;

    /**
     * First visible row and its pixel offset, saved when scrolling stops and reapplied after each
     * reload so a refresh does not jump back to the top.
     */
    private int position = 0;
    private int top = 0;
    private ListView list;
    /**
     * Kept as a field so the OK listener of the dialog built in editTag can read what was typed.
     */
    private EditText myDialogEditText;

    // ContentObserver
    private MOfficeContentObserver mObserver = new MOfficeContentObserver();

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.task_project);
        // setViewLayOut must run here, before onResume calls initView, because initView uses the
        // list field it assigns.
        initButton();
        setViewLayOut();
        registerContentObservers();
    }

    protected void onResume()
    {
        super.onResume();
        // Reloading on each resume picks up task counts changed on other screens, such as
        // TaskListActivity.
        initView();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The session is closed in onStop, so each start and stop pair brackets one visible
        // period.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        FlurryAgent.logEvent("Task Tag");
    }

    @Override
    public void onStop()
    {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    private void setViewLayOut()
    {
        list = (ListView) findViewById(R.id.task_category_list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // 0 is AbsListView's idle state, so the position is captured once per scroll
                // instead of on every frame.
                if (scrollState == 0)
                {
                    position = list.getFirstVisiblePosition();
                    View v = list.getChildAt(0);
                    // The first child's top is negative when that row is partly scrolled off; with
                    // no children the offset falls back to 0.
                    top = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
    }

    private void initView()
    {
        tages = TagDao.getAllTages(getContentResolver());

        ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < tages.size(); i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", tages.get(i).getName());
            map.put("taskCount", tages.get(i).getTaskCount());
            mylist.add(map);
        }

        // Binds the "name" key to R.id.title and "taskCount" to R.id.tvCount in each row.
        SimpleAdapter mSchedule = new SimpleAdapter(this, mylist, R.layout.listview_project_tag, new String[] { "name",
                "taskCount" }, new int[] { R.id.title, R.id.tvCount });

        list.setAdapter(mSchedule);
        // Listeners are set again on every reload; they read tages at click time, so they always
        // see the newest list.
        setClick(list);
        // Only runs when the first visible row was past item 0, so a list saved at item 0 starts
        // at the top.
        if (position > 0)
        {
            list.setSelectionFromTop(position, top);
        }
    }

    private void initButton()
    {
        Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                TagActivity.this.finish();
            }
        });

        Button btnAdd = (Button) this.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // -1 tells editTag to open the dialog in "New" mode with an empty Tag.
                editTag(-1);
            }
        });
    }

    /**
     * Opens TaskListActivity with the view id, tag id and tag name as extras, which it uses to
     * show that tag's tasks.
     */
    private void goTaskList(int viewId, int tagId, String tagName)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(TagActivity.this, TaskListActivity.class);
        bundle.putInt("viewId", viewId);
        bundle.putInt("tagId", tagId);
        bundle.putString("tagName", tagName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setClick(ListView list)
    {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position is stored as well as the Tag, because editTag takes a position and
                // re-reads the tag from tages.
                current_tag_id = position;
                current_tag = tages.get(current_tag_id);
                // 13: task list view by tag
                goTaskList(13, current_tag.getTag_id(), current_tag.getName());
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                current_tag_id = position;
                current_tag = tages.get(current_tag_id);

                // The chosen item's index picks the action: 0 opens the rename dialog, 1 the
                // delete prompt, and any other index does nothing.
                new AlertDialog.Builder(TagActivity.this).setTitle("Tag").setItems(R.array.items_status_dialog,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                case 0:
                                    TagActivity.this.editTag(current_tag_id);
                                    break;
                                case 1:
                                    TagActivity.this.deleteTag();
                                    break;
                                default:
                                    break;
                                }
                            }
                        }).show();
                // Returning true consumes the long press, so the normal click does not also open
                // the task list.
                return true;
            }
        });
    }

    // edit a tag or add new tag
    private void editTag(final int id)
    {
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.task_dialog_item, null);
        AlertDialog.Builder addOrEditBuilder = new AlertDialog.Builder(this);
        addOrEditBuilder.setView(textEntryView);
        myDialogEditText = (EditText) textEntryView.findViewById(R.id.task_subject);

        current_tag_id = id;
        current_tag = new Tag();
        if (current_tag_id >= 0)
        {
            // Editing uses the Tag object held in tages, so the field pre-filled below is its
            // current name.
            current_tag = tages.get(current_tag_id);
            addOrEditBuilder.setTitle("Edit");
            myDialogEditText.setText(current_tag.getName());
        }
        else
            addOrEditBuilder.setTitle("New");

        addOrEditBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i)
            {
                // Surrounding spaces are removed before the checks, so "  " counts as empty.
                String newTagName = myDialogEditText.getText().toString().trim();
                if ("".equals(newTagName))
                    Toast.makeText(TagActivity.this, getString(R.string.tag_name_is_required), Toast.LENGTH_LONG).show();
                else if (!newTagName.equals(current_tag.getName().trim()))
                {
                    String oldTagName = current_tag.getName();
                    current_tag.setName(newTagName);
                    // The name is set before the check because isTagExists is given the whole Tag
                    // with the proposed name.
                    if (TagDao.isTagExists(getContentResolver(), current_tag))
                    {
                        // Puts back the old name so the shared Tag object in tages does not keep a
                        // name that was rejected.
                        current_tag.setName(oldTagName);
                        Toast.makeText(TagActivity.this, getString(R.string.duplicate_tag), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        TagDao.saveTag(getContentResolver(), current_tag);
                        // Reload after saving so the list shows the new or renamed tag.
                        initView();
                    }
                }
            }
        });
        addOrEditBuilder.setNegativeButton("Cancel", null);
        addOrEditBuilder.show();
    }

    // delete a tag
    private void deleteTag()
    {
        new AlertDialog.Builder(this).setTitle(this.getApplicationContext().getResources().getString(R.string.warning_title)).setMessage(
                this.getApplicationContext().getResources().getString(R.string.warning_delete_item)).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Deletes by the tag id of the tag chosen by the last long press, then
                        // reloads the list.
                        TagDao.deleteTag(getContentResolver(), current_tag.getTag_id());
                        initView();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }).show();
    }

    private void registerContentObservers()
    {
        ContentResolver resolver = this.getContentResolver();
        // true also reports changes to any URI below each of these, so one change anywhere under
        // them refreshes the list.
        resolver.registerContentObserver(Task.TaskCol.CONTENT_URI_CHANGED, true, mObserver);
        resolver.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true, mObserver);
        resolver.registerContentObserver(Note.NoteCol.CONTENT_URI_CHANGED, true, mObserver);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.getContentResolver().unregisterContentObserver(mObserver);
    }

    private class MOfficeContentObserver extends ContentObserver
    {
        public MOfficeContentObserver()
        {
            // The Handler binds to the thread that creates the activity, so onChange runs there
            // and initView can touch the views.
            super(new Handler());
        }

        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            LogUtil.log("iShareSync", 3, "Sync finished, refresh TagActivity");
            // Rebuilds the adapter from a fresh query; the saved scroll position is kept if it was
            // past the first row.
            initView();
        }
    }

}
