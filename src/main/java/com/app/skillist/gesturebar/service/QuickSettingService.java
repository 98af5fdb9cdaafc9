package com.app.skillist.gesturebar.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public class QuickSettingService extends TileService {
    // Tile.STATE_INACTIVE while paused or not running, Tile.STATE_ACTIVE while running
    static int tileState = Tile.STATE_INACTIVE;

    /**
     * Keeps the wanted state and asks the system to bind the tile, so onStartListening applies it.
     */
    public static void updateTile(int state, Context context) {
        tileState = state;
        try {
            TileService.requestListeningState(context, new ComponentName(context, QuickSettingService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        applyTileState();
    }

    void applyTileState() {
        Tile tile = getQsTile();
        if (tile != null) {
            tile.setState(tileState);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        super.onClick();
        GestureAccessibilityService service = (GestureAccessibilityService) GestureAccessibilityService.context;
        if (service == null) {
            startActivityAndCollapse(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        try {
            if (GestureAccessibilityService.notificationShown) {
                service.cancelPauseNotification();
                updateTile(Tile.STATE_ACTIVE, this);
            } else {
                service.pauseGestures();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tile is listening while it is clicked, so the new state is applied here directly.
        applyTileState();
    }
}
