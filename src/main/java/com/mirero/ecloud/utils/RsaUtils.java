/*
 * Loads two short values from the asset rsa_public.key into app-private SharedPreferences, named
 * by the packagename string resource, under the keys rsaa and rsab. initRsa does nothing when both
 * are already stored. Otherwise it reads the whole asset, takes bytes 0 to 9 and 10 to 19 as the
 * two values, trims them and saves both.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.mirero.ecloud.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class RsaUtils {

    private Context context;
    private SharedPreferences mPrefs;

    public RsaUtils(Context context) {
        this.context = context;
        mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
    }

    public void initRsa() {
        String rsaa = mPrefs.getString("rsaa", "");
        String rsab = mPrefs.getString("rsab", "");
        // If either value is missing, both are reread and overwritten.
        if (TextUtils.isEmpty(rsaa) || TextUtils.isEmpty(rsab)) {
            InputStream is = null;
            ByteArrayOutputStream outStream = null;
            AssetManager am = context.getAssets();
            try {
                outStream = new ByteArrayOutputStream();
                is = am.open("rsa_public.key");
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                byte[] byte_rsaa = new byte[10];
                // The asset must hold at least 20 bytes; a shorter one makes arraycopy throw
                // IndexOutOfBoundsException, which the catches below do not handle.
                System.arraycopy(outStream.toByteArray(), 0, byte_rsaa, 0, 10);
                byte[] byte_rsab = new byte[10];
                System.arraycopy(outStream.toByteArray(), 10, byte_rsab, 0, 10);
                // Bytes are decoded with the platform default charset, and trim removes
                // surrounding spaces or control characters from each 10-byte field.
                rsaa = new String(byte_rsaa).trim();
                rsab = new String(byte_rsab).trim();
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("rsaa", rsaa);
                editor.putString("rsab", rsab);
                editor.commit();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
