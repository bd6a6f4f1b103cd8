/*
 * Quick Settings tile that opens MainActivity with the extra bkShortcut set to "add" when tapped,
 * and restyles itself each time the system starts listening. If the collapse-and-launch call
 * throws, a plain launch without the extra is tried instead, and any further failure is swallowed.
 */
package com.meldafen.jizhang;

import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public class QuickAddTile extends TileService {
    @Override public void onStartListening() { super.onStartListening(); updateTile(); }
    private void updateTile() {
        if (Build.VERSION.SDK_INT < 24) return;
        try {
            Tile t = getQsTile();
            // With no tile bound there is nothing to update, so the method stops here.
            if (t == null) return;
            t.setLabel("记一笔");
            t.setState(Tile.STATE_INACTIVE);
            if (Build.VERSION.SDK_INT >= 29) t.setSubtitle("记账簿");
            // The setters above only change the local Tile object; this call pushes them to the
            // system UI.
            t.updateTile();
        } catch (Throwable ignored) {}
    }
    @Override public void onClick() {
        super.onClick();
        try {
            Intent i = new Intent(this, MainActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            i.putExtra("bkShortcut", "add");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityAndCollapse(i);
        } catch (Throwable e) {
            try {
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Throwable ignored) {}
        }
    }
}
