// Stand-in for the support library's alert dialog (renamed android.support.v7.app.b); its builder a hands on to android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b {
    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a a(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a b(int messageRes) {
            builder.setMessage(messageRes);
            return this;
        }

        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a b(View view) {
            builder.setView(view);
            return this;
        }

        public a a(int textRes, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textRes, listener);
            return this;
        }

        public a b(int textRes, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textRes, listener);
            return this;
        }

        /** Creates, shows and returns the dialog. */
        public AlertDialog c() {
            AlertDialog dialog = builder.create();
            dialog.show();
            return dialog;
        }
    }
}
