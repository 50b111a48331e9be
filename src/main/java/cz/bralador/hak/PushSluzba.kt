/*
 * Shows incoming FCM messages that carry a notification block as a system notification, and passes
 * every new FCM token to RegistracePush.odesliToken. onMessageReceived drops data-only messages,
 * and on Android 13 and later it also drops messages when the notification permission is missing.
 * It then makes sure the channel exists, builds a notification that opens MainActivity on tap, and
 * posts it. zajistiKanal sits in the companion object and takes any Context, so it can be called
 * without a service instance.
 */
package cz.bralador.hak

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Přijímá FCM zprávy a zobrazuje je jako notifikace v kanálu [KANAL].
 * Nový token předává do [RegistracePush].
 */
class PushSluzba : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        RegistracePush.odesliToken(token)
    }

    override fun onMessageReceived(zprava: RemoteMessage) {
        val blok = zprava.notification ?: return  // jen zprávy s notifikačním blokem
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
            != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) return  // oprávnění není → notifikaci nezobrazíme

        // On Android 8 and later, a notification posted to a missing channel is not shown, so the
        // channel is created before every post; repeating this with the same ID does not duplicate
        // it.
        zajistiKanal(this)
        val navrat = Intent(this, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        val pending = PendingIntent.getActivity(
            this, 0, navrat,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notifikace = NotificationCompat.Builder(this, KANAL)
            .setSmallIcon(R.drawable.ic_stat_hak)
            .setContentTitle(blok.title ?: getString(R.string.app_name))
            .setContentText(blok.body ?: "")
            .setAutoCancel(true)
            .setContentIntent(pending)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .build()
        // The fixed ID 2 makes each new message replace the previous notification instead of
        // stacking.
        NotificationManagerCompat.from(this).notify(ID_NOTIFIKACE, notifikace)
    }

    companion object {
        const val KANAL = "zadosti"
        private const val ID_NOTIFIKACE = 2

        fun zajistiKanal(ctx: Context) {
            val nm = ctx.getSystemService(NotificationManager::class.java)
            val k = NotificationChannel(
                KANAL, ctx.getString(R.string.notifikace_kanal), NotificationManager.IMPORTANCE_DEFAULT
            )
            k.lockscreenVisibility = NotificationCompat.VISIBILITY_SECRET
            nm.createNotificationChannel(k)
        }
    }
}
