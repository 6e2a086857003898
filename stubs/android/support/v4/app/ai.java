// Stand-in for the support library's TaskStackBuilder under the name a game's shrunk build gives
// it; it hands on to android.app.TaskStackBuilder.
package android.support.v4.app;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class ai {

    private final TaskStackBuilder builder;

    private ai(Context context){
        builder = TaskStackBuilder.create(context);
    }

    public static ai a(Context context){
        return new ai(context);
    }

    public ai a(Intent intent){
        builder.addNextIntentWithParentStack(intent);
        return this;
    }
}
