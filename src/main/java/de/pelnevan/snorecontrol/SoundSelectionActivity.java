/*
 * Lists the device's notification sounds. On each onResume it queries RingtoneManager, wraps every
 * row in a SoundItem and installs a fresh SoundSelectionAdapter on listViewSound. The item click
 * listener is set once in onCreate and reads the clicked entry from the sounds field, which
 * onResume fills before any tap can reach it.
 */
package de.pelnevan.snorecontrol;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.lists.SoundItem;
import app.ui.lists.SoundSelectionAdapter;

public class SoundSelectionActivity extends AppCompatActivity implements View.OnClickListener {

  private ListView listView;
  private SoundSelectionAdapter adapter;

  /**
   * Raw list of SoundItem objects, replaced on every resume; its positions match the adapter's
   * rows.
   */
  private List sounds;

  /**
   * Builds a new adapter on every call instead of updating the old one, so the list shows exactly
   * the sounds passed in.
   */
  @SuppressWarnings("unchecked")
  private void updateSoundList(List sounds) {
    adapter = new SoundSelectionAdapter(getApplicationContext(),
        R.layout.sound_selection_list, sounds);

    listView.setAdapter(adapter);

    adapter.notifyDataSetChanged();
  }

  /**
   * Reads every row of the notification-type cursor. Each path joins the row's URI and ID with
   * "/", so a base URI ending in /media with ID 12 gives .../media/12.
   */
  private List loadRingtones() {
    RingtoneManager ringtoneManager = new RingtoneManager(this);

    ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

    Cursor cursor = ringtoneManager.getCursor();
    List result = new ArrayList();

    while (cursor.moveToNext()) {
      final String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
      String notificationId = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
      String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
      cursor.getString(RingtoneManager.URI_COLUMN_INDEX);

      SoundItem soundItem = new SoundItem();

      soundItem.setName(notificationTitle);
      soundItem.setPath(notificationUri + "/" + notificationId);

      result.add(soundItem);
    }

    return result;
  }

  /**
   * Launches the activity without extras.
   */
  public static void start(final Context context) {

    final Intent intent = new Intent(context, SoundSelectionActivity.class);

    final Bundle bundle = new Bundle();

    context.startActivity(intent);
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_sound_selection);

    listView = (ListView) findViewById(R.id.listViewSound);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView parent, final View view, final int position,
          final long id) {
        CheckBox soundUsed = (CheckBox) view.findViewById(R.id.checkBoxSoundUsed);

        // position indexes sounds directly, which holds because the adapter was built from that
        // same list.
        SoundItem item = (SoundItem) sounds.get(position);

        Uri soundUri = Uri.parse(item.getPath());
      }
    });
  }

  @Override
  protected void onResume() {

    super.onResume();

    sounds = loadRingtones();
    updateSoundList(sounds);
  }
}
