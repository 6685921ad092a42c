/*
 * Runs off the main thread. It reads the signature image saved at the order's temporary path,
 * rescales it to the given width and height, and re-encodes it as PNG in memory. It then posts the
 * image as a multipart "signature" part, with the API token and the order id. The result is the
 * server's integer reply, or 0 when the file can't be read, the call fails, or the reply is
 * unsuccessful or empty.
 */
package com.teltevo.tallermoto.asyncTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.teltevo.tallermoto.api.api.ApiAdapter;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/** Uploads the order's saved signature PNG, at the pad's size, as the client's signature. */
public class UpdateClientSignatureTask extends AsyncTask<Void, Void, Integer> {
    private final RepairOrder order;
    private final int width;
    private final int height;

    public UpdateClientSignatureTask(RepairOrder order, int width, int height) {
        this.order = order;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        File file = new File(order.getTemp_client_signature_photo());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(file)) {
            // Scaling to the pad's size with filtering gives every upload the same dimensions; the
            // quality of 100 has no effect because PNG is lossless.
            Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, true).compress(Bitmap.CompressFormat.PNG, 100, png);
        } catch (IOException e) {
            Log.e("TallerMoto", "Signature not read: " + file, e);
            return 0;
        }
        MultipartBody.Part part = MultipartBody.Part.createFormData("signature", file.getName(),
                RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        // execute runs the call synchronously, which is allowed here because doInBackground is off
        // the main thread.
        Call<Integer> call = ApiAdapter.getApi().uploadClientSignature(Config.getToken(), order.getId(), part);
        try {
            Response<Integer> response = call.execute();
            Utility.LOG(call, response.body());
            // To the caller, 0 therefore means failure, whether it came from the server or from
            // reading the file.
            if (response.isSuccessful() && response.body() != null) return response.body();
            Utility.SERVER_ERROR(call, response, getClass().getName(), "doInBackground");
        } catch (IOException e) {
            Utility.SERVER_ERROR(call, e, getClass().getName(), "doInBackground");
        }
        return 0;
    }
}
