/*
 * Lists the device's built-in ringtones, plays a preview when a row is tapped, and on a confirmed
 * long press registers the ringtone's file in MediaStore and makes it the default phone ringtone.
 * onCreateView clears the list and starts RingtoneLoadTask. Its worker thread runs
 * loadSystemRingtones, which reads RingtoneManager's ringtone cursor and resolves each entry's
 * file path through getPathFromUri. The task then sorts the list with NameComparator on the UI
 * thread and builds the adapter, a field that stays null until then. The list is shared by the
 * loader, the click listeners and the adapter, and previews use the static media player of
 * Harry_Fullscreen_Id_Music_List.
 */
package com.norsalix.app.photocallerscreen.id;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norsalix.app.photocallerscreen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SystemRingtoneFragment extends Fragment {

    ListView listView;
    ImageView searchIcon;
    EditText searchBox;
    ProgressDialog progressDialog;
    /**
     * Null until RingtoneLoadTask.onPostExecute assigns it; searching and tapping rows both call
     * into it, so they depend on the load having finished.
     */
    adapters.RingtoneListAdapter adapter;
    /**
     * Appended to on the worker thread by loadSystemRingtones and only read on the UI thread after
     * that; list view positions index into it directly.
     */
    ArrayList<models.AudioItem> ringtoneList = new ArrayList<>();
    Typeface typeface;
    RingtoneLoadTask rt;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.harry_fullscreen_id_list_fragment, container, false);
        // Static, so it is reset to -1 here instead of keeping a selection from a previous
        // instance of this fragment.
        adapters.RingtoneListAdapter.selectedPosition = -1;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        listView=v.findViewById(R.id.list);
        searchBox=v.findViewById(R.id.search);
        searchIcon=v.findViewById(R.id.search_img);

        typeface = Typeface.createFromAsset(getActivity().getAssets() , "montserrat.regular.ttf");
        searchBox.setTypeface(typeface);

        // Scaled from a 1080x1920 reference: a 1440x2560 screen gets a 1440*50/1080 = 66 px wide,
        // 2560*52/1920 = 69 px tall icon and a 40 px margin.
        RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*50/1080,getResources().getDisplayMetrics().heightPixels*52/1920);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.setMargins(getResources().getDisplayMetrics().widthPixels*30/1080,0,0,0);
        searchIcon.setLayoutParams(p);

        // The list field survives a destroyed view, so it is emptied before reloading to avoid
        // duplicate rows.
        ringtoneList.clear();
        searchBox.addTextChangedListener(new SearchTextWatcher());
        rt = new RingtoneLoadTask();
        rt.execute();
        listView.setOnItemClickListener(new ItemClickListener());

        listView.setOnItemLongClickListener(new ItemLongClickListener());
        // Applies to the whole activity window: the soft keyboard stays hidden when the window
        // gains focus, even with the search box present.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return v;
    }

    /**
     * Once cancelled, AsyncTask does not call onPostExecute, so no sorting or adapter setup runs
     * for a view that no longer exists.
     */
    @Override
    public void onDestroyView() {
        // A load still running when the view goes has no screen to fill.
        rt.cancel(true);
        super.onDestroyView();
    }
    /**
     * Rank order is digits, uppercase, lowercase; a character not in the string ranks -1, ahead of
     * digits and tied with any other such character.
     */
    String charOrder = "0123456789"+"ABCDEFGHIJKLMNOPQRSTUVWXYZ"+"abcdefghijklmnopqrstuvwxyz";
    // Orders names by the position of each character in charOrder
    class NameComparator implements Comparator<models.AudioItem> {
        @Override
        public int compare(models.AudioItem item1, models.AudioItem item2) {
            int next = 0, index1 = 0, index2 = 0;
            // Walks both names until the ranks differ or the shorter name runs out: "Zen" vs
            // "alarm" stops at once with 35 vs 36, so "Zen" comes first.
            while (next < Math.min(item1.getName().length(), item2.getName().length()) && index1 == index2) {
                index1 = charOrder.indexOf(item1.getName().charAt(next));
                index2 = charOrder.indexOf(item2.getName().charAt(next));
                next++;
            }
            // Equal up to the shorter length means the shorter name sorts first: "Ring" against
            // "Ring2" returns -1.
            if(index1 == index2 && item1.getName().length() != item2.getName().length()){
                return ((item1.getName().length()-item2.getName().length()));
            }else {
                return index1 - index2;
            }
        }
    }

    /**
     * Looks up the DATA column for one ringtone URI and returns the first row's value, or null
     * when the query yields no cursor; the cursor is closed before returning.
     */
    public String getPathFromUri(Uri ringtoneUri) {
        Cursor cursor = getActivity().getContentResolver().query(ringtoneUri,  new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index =  cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * onPreExecute shows the non-cancelable dialog, doInBackground loads the ringtones off the UI
     * thread, and onPostExecute sorts, hides the dialog and installs the adapter.
     */
    class RingtoneLoadTask extends AsyncTask<String,String,String>{
        @Override
        protected String doInBackground(String... params) {
            loadSystemRingtones();
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            Collections.sort(ringtoneList,new NameComparator());
            progressDialog.dismiss();
            adapter=new adapters.RingtoneListAdapter(getActivity(),ringtoneList);
            listView.setAdapter(adapter);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Each cursor row gives the title shown in the list, and its position gives the URI used to
     * look up the file path, which may be null.
     */
    public void loadSystemRingtones(){
        RingtoneManager ringtoneMgr = new RingtoneManager(getActivity());
        ringtoneMgr.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor ringtoneCursor = ringtoneMgr.getCursor();
        while (ringtoneCursor.moveToNext()) {

            String title = ringtoneCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // getRingtoneUri takes the row's cursor position, so it must be read while the cursor
            // sits on that row.
            Uri ringtoneUri = ringtoneMgr.getRingtoneUri(ringtoneCursor.getPosition());
            String path=getPathFromUri(ringtoneUri);
            ringtoneList.add(new models.AudioItem(title,path));
        }
    }

    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long idx)


        {
            // Halts any preview still playing before asking for confirmation.
            Harry_Fullscreen_Id_Music_List.mediaPlayer.reset();
            String path = ringtoneList.get(position).getPath();
            showRingtoneDialog(path);
            return true;
        }
    }

    /**
     * Shows a title-less confirm dialog; "yes" sets the ringtone and closes it, "no" just closes
     * it.
     */
    public void showRingtoneDialog(final String path){
        final Dialog d=new Dialog(getActivity());
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.harry_fullscreen_id_set_ringtone);

        LinearLayout main=d.findViewById(R.id.mainLay);
        // A 1080x1920 screen gets a 960x388 px body and 255x100 px buttons, with a 40 px gap after
        // "no".
        main.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels *960/1080,getResources().getDisplayMetrics().heightPixels*388/1920));

        ImageView yes=d.findViewById(R.id.yes);
        ImageView no=d.findViewById(R.id.no);
        TextView title=d.findViewById(R.id.title);
        title.setTypeface(typeface);
        LinearLayout.LayoutParams paramsNo = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*255/1080,getResources().getDisplayMetrics().heightPixels*100/1920);
        paramsNo.setMargins(0,0,getResources().getDisplayMetrics().widthPixels*40/1080,0);
        no.setLayoutParams(paramsNo);
        yes.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*255/1080,getResources().getDisplayMetrics().heightPixels*100/1920));
        yes.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                setAsRingtone(path);
                d.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    public void setAsRingtone(String path) {
        // A ringtone whose path lookup found nothing has no file to register.
        if (path == null) {
            return;
        }

        String name=path.substring(path.lastIndexOf("/")+1);
        int pos=name.lastIndexOf(".");
        // Drops the extension: "/system/media/audio/ringtones/Bell.ogg" gives "Bell"; a name
        // without one is kept whole.
        String finalName=pos < 0 ? name : name.substring(0,pos);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE,finalName);
        // File.length() gives 0 for a file that cannot be read or does not exist, so the row is
        // still written with size 0.
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {
            // For a path outside external storage this resolves to the internal audio table.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
            // Removing any existing row for the same path before inserting keeps repeated picks
            // from piling up duplicate entries.
            getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            Uri newUri =
                    getActivity().getContentResolver().insert(uri, values);
            Log.e("","=====Enter ===="+newUri);
            // The inserted row's URI becomes the system default ringtone; the toast shows only if
            // nothing above threw.
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(getActivity(),getActivity().getString(R.string.ring_changed),Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Resolver and settings errors end up here and are only logged, so the user sees no
            // message.
            Log.e("", "Error"+e.getMessage());
        }
    }
    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long idx) {
            // Set first, so the row is marked even when the preview fails to play.
            adapters.RingtoneListAdapter.selectedPosition = position;

            try {
                Harry_Fullscreen_Id_Music_List.mediaPlayer.reset();

                Harry_Fullscreen_Id_Music_List.mediaPlayer.setDataSource(getActivity(), Uri.parse(ringtoneList.get(position).getPath()));
                // Loads the file synchronously on the UI thread before start(); any failure is
                // caught and dropped.
                Harry_Fullscreen_Id_Music_List.mediaPlayer.prepare();
                Harry_Fullscreen_Id_Music_List.mediaPlayer.start();
            } catch (Exception e) {
                e.toString();
            }
            // Triggers a redraw so the rows reflect the static selected position.
            adapter.notifyDataSetChanged();
        }
    }
    class SearchTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
            // The lowercased query in the default locale is what the adapter's filter receives;
            // the other two callbacks do nothing.
            adapter.filter(searchBox.getText().toString().toLowerCase(Locale.getDefault()));
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

}
