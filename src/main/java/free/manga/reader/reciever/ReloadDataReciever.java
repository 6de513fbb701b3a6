package free.manga.reader.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Calls reloadData for every broadcast it is registered for (the lists use "RELOAD_DATA").
 */
public abstract class ReloadDataReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        reloadData();
    }

    public abstract void reloadData();
}
