/*
 * Posts one notification built from the "Titulo" and "Desc" extras that ServicioAlarma's alarms
 * send, opens MainActivity when tapped, and then stops itself.
 */
package com.solletia.jcperez.electricost;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

public class ServicioAvisoPrecio extends Service {
    NotificationManager notificationManager;
    String TAG = "JCP------";

    @Override
    public void onCreate() {
    }

    public int onStartCommand(Intent intenc, int flags, int idArranque) {

        String titulo = intenc.getStringExtra("Titulo");
        String desc = intenc.getStringExtra("Desc");

        NotificationCompat.Builder notific = (NotificationCompat.Builder) new NotificationCompat.Builder(this).setContentTitle(titulo).setSmallIcon(R.drawable.iconotificacion).setDefaults(Notification.DEFAULT_ALL)
                .setContentText(desc);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(this, MainActivity.class);

        PendingIntent intencionPendiente = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        notific.setContentIntent(intencionPendiente);

        // The id is the current time in milliseconds cast to int, so each notice gets a new id and
        // does not replace earlier ones.
        notificationManager.notify((int) System.currentTimeMillis(), notific.build());

        stopSelf(idArranque);
        // Not restarted if killed, because the notice has already been posted.
        return START_NOT_STICKY;
    }

    public void onDestroy() {

    }

    public IBinder onBind(Intent intencion) {
        return null;
    }
}
