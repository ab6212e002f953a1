/*
 * Lists audio files found anywhere under external storage, plays a preview when a row is tapped,
 * and on a confirmed long press makes the file the default phone ringtone. onCreateView clears the
 * list and starts FileScanTask. Its worker thread walks the storage tree through scanDirectory.
 * Back on the UI thread it sorts the results with NameComparator and wraps them in the adapter.
 * The list is shared by the scan, the click listeners and the adapter, and the adapter field stays
 * null until the scan ends. Previews use the static media player of
 * Harry_Fullscreen_Id_Music_List, and the chosen file is written to MediaStore before it is set as
 * the default.
 */
package com.norsalix.app.photocallerscreen.id;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class FileRingtoneFragment extends Fragment {
    ListView listView;
    ImageView searchIcon;
    EditText searchBox;
    ProgressDialog progressDialog;
    /**
     * Null until FileScanTask.onPostExecute creates it, yet the search watcher and item clicks
     * call into it, so both rely on the scan having finished.
     */
    adapters.FileListAdapter adapter;
    /**
     * Filled by scanDirectory on the worker thread and read on the UI thread only after the scan;
     * row positions from the list view index straight into it.
     */
    ArrayList<models.AudioItem> audioList = new ArrayList<>();
    Typeface typeface;
    FileScanTask fst;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.harry_fullscreen_id_list_fragment,container,false);
        // The selected index is static on the adapter class, so it is reset to -1 here rather than
        // carried over from an earlier instance of this screen.
        adapters.FileListAdapter.selectedPosition = -1;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        listView=view.findViewById(R.id.list);
        searchBox=view.findViewById(R.id.search);
        searchIcon=view.findViewById(R.id.search_img);
        typeface = Typeface.createFromAsset(getActivity().getAssets() , "montserrat.regular.ttf");
        searchBox.setTypeface(typeface);

        // Sizes are scaled from a 1080x1920 layout: on a 720x1280 screen the icon is 720*50/1080 =
        // 33 px wide and 1280*52/1920 = 34 px tall, with a 20 px left margin, integer division
        // dropping fractions.
        RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*50/1080,getResources().getDisplayMetrics().heightPixels*52/1920);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.setMargins(getResources().getDisplayMetrics().widthPixels*30/1080,0,0,0);
        searchIcon.setLayoutParams(p);

        // The field outlives the view, so it is cleared before each scan to keep a recreated view
        // from showing entries twice.
        audioList.clear();
        searchBox.addTextChangedListener(new SearchTextWatcher());
        fst = new FileScanTask();
        fst.execute();
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnItemLongClickListener(new ItemLongClickListener());
        return view;
    }

    /**
     * Cancelling makes AsyncTask skip onPostExecute, so the sort and adapter setup never run
     * against a view that is gone.
     */
    @Override
    public void onDestroyView() {
        // A scan still running when the view goes has no screen to fill.
        fst.cancel(true);
        super.onDestroyView();
    }

    /**
     * Digits rank first, then uppercase, then lowercase; any other character gets index -1,
     * ranking ahead of digits and equal to every other such character.
     */
    String charOrder = "0123456789"+"ABCDEFGHIJKLMNOPQRSTUVWXYZ"+"abcdefghijklmnopqrstuvwxyz";
    // Orders names by the position of each character in charOrder
    class NameComparator implements Comparator<models.AudioItem> {
        @Override
        public int compare(models.AudioItem item1, models.AudioItem item2) {
            int next = 0, index1 = 0, index2 = 0;
            // Stops at the first position where the ranks differ or at the end of the shorter
            // name: "aB" vs "ab" stops at index 1 with 11 vs 37, so "aB" sorts first.
            while (next < Math.min(item1.getName().length(), item2.getName().length()) && index1 == index2) {
                index1 = charOrder.indexOf(item1.getName().charAt(next));
                index2 = charOrder.indexOf(item2.getName().charAt(next));
                next++;
            }
            // When one name is a prefix of the other, the shorter comes first: "Bell" vs "Bells"
            // gives 4 - 5 = -1.
            if(index1 == index2 && item1.getName().length() != item2.getName().length()) {
                return ((item1.getName().length()-item2.getName().length()));
            }
            else {
                return index1 - index2;
            }
        }
    }
    /**
     * Depth first, it recurses into every subdirectory and appends matching files in listing
     * order; sorting happens only after the whole scan.
     */
    void scanDirectory(File folder) {
        File[] files =  folder.listFiles();
        // unreadable directories yield no listing
        if (files == null) {
            return;
        }
        for (File fileEntry : files) {
            if (fileEntry.isDirectory()) {
                scanDirectory(fileEntry);
            } else {
                // Passes when any one of the three checks holds, so a regular file alone is
                // enough.
                if(fileEntry.isFile()||fileEntry.canRead() || fileEntry.getTotalSpace()> 0){
                    // The suffix match is case-sensitive, so "SONG.MP3" is not listed.
                    if(fileEntry.getName().endsWith(".mp3") || fileEntry.getName().endsWith(".m4a") || fileEntry.getName().endsWith(".3gp")|| fileEntry.getName().endsWith(".wav")|| fileEntry.getName().endsWith(".aac")){
                        audioList.add(new models.AudioItem(fileEntry.getName(), fileEntry.getAbsolutePath()));
                    }
                }
            }
        }
    }

    /**
     * onPreExecute shows the blocking dialog on the UI thread, doInBackground scans from the
     * external storage root, and onPostExecute sorts, dismisses the dialog and installs the
     * adapter.
     */
    class FileScanTask extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            scanDirectory(Environment.getExternalStorageDirectory());
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            Collections.sort(audioList,new NameComparator());
            progressDialog.dismiss();
            adapter=new adapters.FileListAdapter(getActivity(),audioList);
            listView.setAdapter(adapter);
            super.onPostExecute(s);
        }
        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
    }

    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long idx)
        {
            // Stops any running preview before the confirmation dialog opens.
            Harry_Fullscreen_Id_Music_List.mediaPlayer.reset();
            String path=audioList.get(position).getPath();

            showRingtoneDialog(path);
            return true;
        }
    }

    public void showRingtoneDialog(final String path){
        final Dialog d=new Dialog(getActivity());
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.harry_fullscreen_id_set_ringtone);

        LinearLayout main=d.findViewById(R.id.mainLay);
        // On a 1080x1920 screen the dialog body is 960x388 px and each button 225x90 px, with a 40
        // px gap to the right of "no".
        main.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels *960/1080,getResources().getDisplayMetrics().heightPixels*388/1920));

        ImageView yes=d.findViewById(R.id.yes);
        ImageView no=d.findViewById(R.id.no);
        TextView title=d.findViewById(R.id.title);
        title.setTypeface(typeface);


        LinearLayout.LayoutParams paramsCancel = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*225/1080,getResources().getDisplayMetrics().heightPixels*90/1920);
        paramsCancel.setMargins(0,0,getResources().getDisplayMetrics().widthPixels*40/1080,0);
        no.setLayoutParams(paramsCancel);
        yes.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*225/1080,getResources().getDisplayMetrics().heightPixels*90/1920));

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

    /**
     * Builds a MediaStore row for the file, replaces any row with the same path, and sets the
     * newly inserted row as the default ringtone.
     */
    public void setAsRingtone(String path) {

        String name=path.substring(path.lastIndexOf("/")+1);
        int pos=name.lastIndexOf(".");
        // "/storage/emulated/0/Music/song.mp3" gives "song"; paths from the scan always end in a
        // listed extension, so a dot is always found.
        String finalName=name.substring(0,pos);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE,finalName);
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        try {
            // Chooses the internal or external audio table according to where the path lies.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
            // Deleting the row for this path first keeps a second pick of the same file from
            // adding a duplicate entry.
            getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            Uri newUri =
                    getActivity().getContentResolver().insert(uri, values);
            Log.e("","=====Enter ===="+newUri);
            // Any exception from the resolver or from setting the default lands in the catch
            // below, and then no toast is shown.
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(getActivity(),getActivity().getString(R.string.ring_changed),Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("", "Error"+e.getMessage());
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long idx) {
            // Stored before playback so the redraw below can show the row as selected even if
            // playback fails.
            adapters.FileListAdapter.selectedPosition = position;
            try {
                Harry_Fullscreen_Id_Music_List.mediaPlayer.reset();
                Harry_Fullscreen_Id_Music_List.mediaPlayer.setDataSource(getActivity(), Uri.parse(audioList.get(position).getPath()));
                // prepare() is synchronous, so playback starts only after the file is loaded;
                // failures are caught and ignored.
                Harry_Fullscreen_Id_Music_List.mediaPlayer.prepare();
                Harry_Fullscreen_Id_Music_List.mediaPlayer.start();
            } catch (Exception e) {
                e.toString();
            }
            // Redraws the rows so the adapter picks up the new static selected position.
            adapter.notifyDataSetChanged();
        }
    }
    class SearchTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
            // Passes the query lowercased in the default locale; only afterTextChanged acts, the
            // other two callbacks being empty.
            adapter.filter(searchBox.getText().toString().toLowerCase(Locale.getDefault()));
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }
}
