/*
 * Hosts six FirstSet clocks, one per layout container, and passes each clock its number 1 to 6
 * through a Bundle. It also starts the ad SDK and asks for fine location permission, showing a
 * toast if that permission is denied. Back presses go to the ad SDK before default handling.
 */
package com.galsalix.vaba2004.talkingclock;

import android.Manifest;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MainActivity extends AppCompatActivity implements FirstSet.OnFragmentInteractionListener {

    FragmentManager fragManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        setContentView(R.layout.activity_main);

        // Get the necessary rights
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under the request4Location code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Constants.request4Location);
        }


        // Six clocks, numbered 1 to 6. Each number is the _id of that clock's saved row, so each
        // container must keep its number.
        Bundle kella1BU = new Bundle();
        // Uses the platform FragmentManager because FirstSet extends android.app.Fragment rather
        // than the support Fragment.
        fragManager = getFragmentManager();
        kella1BU.putInt(Constants.kella_number, 1);
        FirstSet fslo1 = new FirstSet();
        fslo1.setArguments(kella1BU);
        // replace swaps out any fragment already in the container, so after the activity is
        // recreated each clock is rebuilt and restores its zone from its database row.
        fragManager.beginTransaction()
                .replace(R.id.yksLO, fslo1)
                .commit();

        Bundle kella2BU = new Bundle();
        kella2BU.putInt(Constants.kella_number, 2);
        FirstSet fslo2 = new FirstSet();
        fslo2.setArguments(kella2BU);
        fragManager.beginTransaction()
                .replace(R.id.kaksLO, fslo2)
                .commit();

        Bundle kella3BU = new Bundle();
        kella3BU.putInt(Constants.kella_number, 3);
        FirstSet fslo3 = new FirstSet();
        fslo3.setArguments(kella3BU);
        fragManager.beginTransaction()
                .replace(R.id.kolmLO, fslo3)
                .commit();

        Bundle kella4BU = new Bundle();
        kella4BU.putInt(Constants.kella_number, 4);
        FirstSet fslo4 = new FirstSet();
        fslo4.setArguments(kella4BU);
        fragManager.beginTransaction()
                .replace(R.id.neliLO, fslo4)
                .commit();

        Bundle kella5BU = new Bundle();
        kella5BU.putInt(Constants.kella_number, 5);
        FirstSet fslo5 = new FirstSet();
        fslo5.setArguments(kella5BU);
        fragManager.beginTransaction()
                .replace(R.id.viisLO, fslo5)
                .commit();

        Bundle kella6BU = new Bundle();
        kella6BU.putInt(Constants.kella_number, 6);
        FirstSet fslo6 = new FirstSet();
        fslo6.setArguments(kella6BU);
        fragManager.beginTransaction()
                .replace(R.id.kuusLO, fslo6)
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestKood, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestKood == Constants.request4Location) {
            // Only the first result is checked because only one permission is requested; an empty
            // array, as when the request is cancelled, shows no toast.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.givepermloc), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The ad SDK handles the press first, then the default handling finishes the activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
