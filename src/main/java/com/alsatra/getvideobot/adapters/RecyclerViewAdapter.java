/*
 * Binds a list of saved media files to rows of the history list and wires four buttons on each
 * row. Tapping the image opens a video in the in-app player or an image in an external viewer.
 * Share sends the file through the system chooser, delete removes it from storage and from the
 * list after confirmation, and repost offers only a fixed set of apps. The file type is judged
 * only by the path ending in .mp4, .png or .jpg. Local files go to other apps as content URIs from
 * a FileProvider whose authority is the package name plus ".provider", with read permission
 * granted on each intent.
 */
package com.alsatra.getvideobot.adapters;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsatra.getvideobot.R;
import com.alsatra.getvideobot.activity.PlayerActivity;
import com.alsatra.getvideobot.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

    /**
     * Used for Glide, starting activities, dialogs, toasts and building FileProvider URIs;
     * AlertDialog.Builder needs an Activity context here.
     */
    private Context context;

    /**
     * Held by reference, not copied, so a delete removes the entry from the caller's list as well.
     */
    private List<MediaFile> mMediaFile;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row, so binding does not repeat findViewById.
         */
        private ImageView galleryView, playIcon, shareIcon, deleteIcon, repostIcon;

        private MyViewHolder(View view, Context context) {
            super(view);
            galleryView = view.findViewById(R.id.mainImageView);
            playIcon = view.findViewById(R.id.playButtonImage);
            shareIcon = view.findViewById(R.id.shareID);
            deleteIcon = view.findViewById(R.id.deleteID);
            repostIcon = view.findViewById(R.id.repostID);
        }
    }
   public RecyclerViewAdapter(Context mContext, List<MediaFile> mMediaFile) {
        this.context = mContext;
        this.mMediaFile = mMediaFile;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated without a parent, so the row root's layout parameters are not resolved against
        // the RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_list, null,false);
        return new MyViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MediaFile mFile = mMediaFile.get(position);
        // The stored value is a plain path; for "/storage/x/a.mp4" getPath returns the same
        // string, and the resulting File is shared by every button on the row.
        final Uri uri = Uri.parse(mFile.getMediaUrl());
        final File file = new File(uri.getPath());

        // Glide decodes the image, or a frame for a video, from the stored path asynchronously
        // into the row's image view.
        Glide.with(context)
                .load(mFile.getMediaUrl())
                .into(holder.galleryView);

        // The play overlay is set in both branches because holders are recycled; a row last used
        // for a video would otherwise keep the icon.
        if (mFile.getMediaUrl().endsWith(".mp4")){

            holder.playIcon.setVisibility(View.VISIBLE);

        }else {
            holder.playIcon.setVisibility(View.INVISIBLE);
        }

        holder.galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Videos play in the in-app player, which gets the raw path as the mediaLink
                // extra; images go to an external viewer through a content URI; any other ending
                // does nothing.
                if (mFile.getMediaUrl().endsWith(".mp4")) {

                    Intent mIntent = new Intent(context, PlayerActivity.class);
                    mIntent.putExtra("mediaLink", mFile.getMediaUrl());
                    context.startActivity(mIntent);

                } else if(mFile.getMediaUrl().endsWith(".png") || mFile.getMediaUrl().endsWith(".jpg")){

                    // Other apps cannot open the path directly, so it is exposed through the
                    // FileProvider, which throws IllegalArgumentException for a file outside its
                    // configured paths.
                    Uri localUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setDataAndType(localUri, "image/*");
                    // With no image viewer installed startActivity throws
                    // ActivityNotFoundException; the toast is shown instead of a crash.
                    try {
                        context.startActivity(intent);
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FileProvider URI still ends with the file name, so its ending tells video
                // from image the same way the path does.
                final Uri mediaFileUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        file);

                if (mediaFileUri.toString().endsWith(".mp4")){

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_STREAM, mediaFileUri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_to)));
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(context,context.getString(R.string.no_app_found),  Toast.LENGTH_LONG).show();
                    }
                }

                // Both checks run, but the endings differ, so at most one share intent is sent.
                if (mediaFileUri.toString().endsWith(".png") || mediaFileUri.toString().endsWith(".jpg")){

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, mediaFileUri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        context.startActivity(Intent.createChooser(share,  context.getString(R.string.share_to)));
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(context,
                                context.getString(R.string.no_app_found),  Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Only a positive button is set; cancelling or dismissing leaves the file
                // untouched.
                builder.setCancelable(true);
                builder.setMessage(context.getString(R.string.del_confirmation));
                builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The list entry goes only when the file is actually deleted, so a
                                // failed delete leaves both the file and the row in place with no
                                // message.
                                if (file.delete()){
                                    Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                                    mMediaFile.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mMediaFile.size());
                                    notifyDataSetChanged();
                                }

                            }
                        }).create();
                builder.show();
            }
        });

        holder.repostIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Uri mediaFileUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        file);

                // Images and videos are reposted with the matching MIME family; any other ending
                // does nothing.
                if(mediaFileUri.toString().endsWith(".png") || mediaFileUri.toString().endsWith(".jpg")){
                    repostToApps("image", mediaFileUri);
                }

                if(mediaFileUri.toString().endsWith(".mp4")){
                    repostToApps("video", mediaFileUri);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mMediaFile.size();
    }

    /* show only these social networks in the App List */
    public void repostToApps(String mimeType, Uri uri) {
        // Builds one explicit send intent for each matching activity of the allowed apps, then
        // shows a chooser limited to them. Example: if two allowed apps each expose one share
        // activity, the list holds two intents; the first becomes the chooser's target and the
        // second goes in as an initial intent.
        List<Intent> targetShareIntents = new ArrayList<>();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType + "/*");
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;

                // Matching is by substring of the package name, so any package containing one of
                // these names passes.
                if (packageName.toLowerCase().contains("com.twitter.android") ||
                        packageName.contains("com.instagram.android") ||
                        packageName.contains("com.whatsapp") ||
                        packageName.contains("com.facebook.katana") || packageName.contains("com.facebook.lite")) {
                    Intent intent = new Intent();
                    // Setting both component and package pins each intent to that exact activity,
                    // so the chooser cannot widen it to other apps.
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType(mimeType + "/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setPackage(packageName);
                    targetShareIntents.add(intent);
                }
            }
        }

        if (!targetShareIntents.isEmpty()) {
            // remove(0) takes the target out of the list so it is not offered twice.
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), context.getString(R.string.repost_msg));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            context.startActivity(chooserIntent);
        }else{
            // Reached when none of the allowed apps can receive this MIME type.
            Toast.makeText(context, context.getString(R.string.no_app_found), Toast.LENGTH_LONG).show();
        }
    }

}
