// Stand-in for the support library's NotificationCompat under the name a game's shrunk build gives
// it; its nested builder c hands on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class s {

    public static class c {

        private final Notification.Builder builder;

        public c(Context context, String channelId){
            builder = new Notification.Builder(context, channelId);
        }

        public c a(PendingIntent intent){
            builder.setContentIntent(intent);
            return this;
        }

        public c b(PendingIntent intent){
            builder.setDeleteIntent(intent);
            return this;
        }

        public c a(boolean autoCancel){
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public c a(int icon){
            builder.setSmallIcon(icon);
            return this;
        }

        public c a(CharSequence title){
            builder.setContentTitle(title);
            return this;
        }

        public c b(CharSequence text){
            builder.setContentText(text);
            return this;
        }

        public c a(Bitmap icon){
            builder.setLargeIcon(icon);
            return this;
        }

        public c a(Uri sound){
            builder.setSound(sound);
            return this;
        }

        public Notification a(){
            return builder.build();
        }
    }
}
