/*
 * Shows one clock: a spinner of time zones and a text view that shows HH:mm in the chosen zone,
 * refreshed every second, and that speaks the shown time when tapped. The clock number from the
 * arguments is the _id of this clock's database row. onCreateView restores the saved spinner
 * position from that row, and onPause replaces the row with the current choice. aegTsoonAL and
 * aegTsoonIdAL run in parallel by index, and the saved position indexes both, so a saved row only
 * fits while TimeZone.getAvailableIDs returns the same order.
 */
package com.galsalix.vaba2004.talkingclock;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class FirstSet extends Fragment {

    private OnFragmentInteractionListener mListener;

    /**
     * Display names, one per distinct name, kept in the order each name first appears; spinner
     * positions index this list.
     */
    ArrayList<String> aegTsoonAL;
    /**
     * TimeZone objects at the same indexes as aegTsoonAL.
     */
    ArrayList<TimeZone> aegTsoonIdAL;
    Spinner tsoonSP;
    Bundle args;
    int kellaNr;
    TextToSpeech tts;

    public FirstSet() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_first_set, container, false);

        args = getArguments();
        // If no clock number was put in the Bundle, getInt gives 0.
        kellaNr = args.getInt(Constants.kella_number);

        final SimpleDateFormat aegFmt = new SimpleDateFormat("HH:mm");
        ArrayAdapter<String> tsoonAd = new ArrayAdapter<>(getActivity(), R.layout.support_simple_spinner_dropdown_item);

        String[] valiID = TimeZone.getAvailableIDs();
        aegTsoonAL = new ArrayList<>();
        aegTsoonIdAL = new ArrayList<>();

        // Keep one time zone per distinct display name
        for (int ind = 0; ind < valiID.length; ind++) {
            // getDisplayName uses the default locale, so which IDs merge depends on the device
            // language; when two IDs share a name, only the first one is kept.
            if (!aegTsoonAL.contains(TimeZone.getTimeZone(valiID[ind]).getDisplayName())) {

                aegTsoonIdAL.add(TimeZone.getTimeZone(valiID[ind]));
                aegTsoonAL.add(TimeZone.getTimeZone(valiID[ind]).getDisplayName());
            }
        }

        for (int ind = 0; ind < aegTsoonAL.size(); ind++)
            tsoonAd.add(aegTsoonAL.get(ind));

        tsoonSP = view.findViewById(R.id.tsoonSp);
        tsoonSP.setAdapter(tsoonAd);

        // Display names are unique here, so at most one position matches; a saved row read below
        // overrides this default.
        for (int ind = 0; ind < aegTsoonAL.size(); ind++) {
            if (aegTsoonAL.get(ind).equals(TimeZone.getDefault().getDisplayName())) {
                tsoonSP.setSelection(ind);
            }
        }

        final TextView aegTV = view.findViewById(R.id.aegTV);

        // Ticks once per second off the UI thread and posts each update to it. The zone is looked
        // up again on every tick, so a new spinner choice shows within a second. Once the fragment
        // is detached, getActivity returns null and the loop ends through the NullPointerException
        // catch.
        Thread aegSecThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Matches the selected display name to its TimeZone; if nothing
                                // matches, the formatter keeps its previous zone.
                                for (int ind = 0; ind < aegTsoonAL.size(); ind++) {
                                    if (aegTsoonIdAL.get(ind).getDisplayName().equals(tsoonSP.getSelectedItem())) {
                                        aegFmt.setTimeZone(aegTsoonIdAL.get(ind));
                                    }
                                }
                                aegTV.setText(aegFmt.format(new Date()));
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // the fragment is no longer attached to an activity
                }
            }
        };

        aegSecThread.start();

        // The init listener ignores the status value.
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });

        aegTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence hetkeAeg = aegTV.getText();
                // QUEUE_FLUSH drops any speech still queued, so repeated taps speak only the
                // latest time.
                tts.speak(hetkeAeg, TextToSpeech.QUEUE_FLUSH, null, "req");
            }
        });

        SqlAbistaja abistaja = new SqlAbistaja(getActivity(), 1);
        SQLiteDatabase db = abistaja.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + Constants.tab_nimi + " WHERE _id=?", new String[]{"" + kellaNr});

        if (c.getCount() != 0) {
            c.moveToFirst();
            // The saved position sets both the spinner and the formatter, so the correct time
            // appears before the first tick; for example, a stored 3 selects aegTsoonIdAL.get(3).
            tsoonSP.setSelection(c.getInt(c.getColumnIndex(Constants.fieldPosition)));
            aegFmt.setTimeZone(aegTsoonIdAL.get(c.getInt(c.getColumnIndex(Constants.fieldPosition))));
            aegTV.setText(aegFmt.format(new Date()));
        }
        c.close();
        abistaja.close();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the engine created in onCreateView.
        tts.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        SqlAbistaja abistaja = new SqlAbistaja(getActivity(), 1);
        try {
            // Delete then insert replaces this clock's row; an SQLException from the delete is
            // ignored.
            abistaja.getWritableDatabase().execSQL("DELETE FROM " + Constants.tab_nimi + " WHERE _id=" + kellaNr);
        } catch (SQLException sqle) {
        }

        // Stays 0 if the selected item is not found in the list.
        int tsooniKoht = 0;
        for (int ind = 0; ind < aegTsoonAL.size(); ind++) {
            if (tsoonSP.getSelectedItem().equals(aegTsoonAL.get(ind))) {
                tsooniKoht = ind;
                break;
            }
        }

        // Values follow the column order _id, aja_tsoon, tsooni_koht; clock 2 set to the third
        // zone stores (2, its display name, 2).
        abistaja.getWritableDatabase().execSQL("INSERT INTO " + Constants.tab_nimi + " VALUES(?, ?, ?)",
                new Object[]{kellaNr, String.valueOf(tsoonSP.getSelectedItem()), tsooniKoht});
        abistaja.close();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
