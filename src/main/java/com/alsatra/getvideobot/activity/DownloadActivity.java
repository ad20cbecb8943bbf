/*
 * Shows the media found for one shared post and offers a download button for each file. onCreate
 * reads the "network" extra and takes the first branch whose host text it contains, in the order
 * Twitter, Instagram, TikTok, Facebook. Each branch reads its own extras, shows a thumbnail or a
 * not-found image, and calls one of the add...ButtonToLayout methods. A button's click passes its
 * address to download, or for TikTok to downloadTikTok, and both queue the file with the system
 * DownloadManager in the same folder on external storage.
 */
package com.alsatra.getvideobot.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.alsatra.getvideobot.R;
import com.alsatra.getvideobot.model.FBFile;
import com.alsatra.getvideobot.model.InstaFile;
import com.alsatra.getvideobot.model.MediaFile;
import com.alsatra.getvideobot.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class DownloadActivity extends AppCompatActivity {

    /**
     * Download buttons are appended to this layout in the order their links arrive.
     */
    private LinearLayout pageLayout;
    /**
     * Holds the shortened post text for Twitter and is hidden for every other network.
     */
    private TextView tweetPost;
    private ImageView mediaPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        this.pageLayout = findViewById(R.id.page_layout);
        this.tweetPost = findViewById(R.id.tweetText);
        this.mediaPreview = findViewById(R.id.media_preview);

        Intent i =getIntent();
        String network = i.getStringExtra("network");

        // Matching is by substring, so any network value that contains the host text selects the
        // branch, and a value that matches none leaves the page with no buttons.
        if (network.contains("twitter.com")) {

            String tweetText = i.getStringExtra("tweetText");

            String mediaThumb = i.getStringExtra("mediaThumb");
            String tweetPoster = i.getStringExtra("tweetPoster");
            ArrayList<String> mediaVariations = i.getStringArrayListExtra("mediaVariations");

            MediaFile twitterFile = new MediaFile(tweetText, mediaThumb, "", tweetPoster, mediaVariations);
            // Buttons are added before the thumbnail check, so the quality buttons appear even
            // when the post came without a thumbnail.
            addTwitterButtonToLayout(twitterFile);

            if (mediaThumb.isEmpty()) {
                Glide.with(this)
                        .load(R.drawable.ic_404)
                        .into(mediaPreview);

                Toast.makeText(getApplicationContext(), R.string.not_found, Toast.LENGTH_LONG).show();

            } else {
                Glide.with(this)
                        .load(mediaThumb)
                        .into(mediaPreview);

                // The text is cut to at most 100 characters and "..." is always added: a
                // 250-character text shows its first 100, and a 40-character one shows all 40 plus
                // the dots.
                tweetPost.setText("@" + tweetPoster + ": " + tweetText.substring(0, Math.min(tweetText.length(), 100)) + "...");

            }

        }else if (network.contains("instagram.com")){

            tweetPost.setVisibility(View.GONE);

            ArrayList<String> instaLinks = i.getStringArrayListExtra("instaLink");
            String instaThumb = i.getStringExtra("instaThumb");

            InstaFile instaFile = new InstaFile(instaLinks);

            // An empty link list means nothing was found; the list itself must be present, since
            // isEmpty is called on it.
            if (instaLinks.isEmpty()) {
                Glide.with(this)
                        .load(R.drawable.ic_404)
                        .into(mediaPreview);

                Toast.makeText(getApplicationContext(), R.string.not_found, Toast.LENGTH_LONG).show();

            } else {
                Glide.with(this)
                        .load(instaThumb)
                        .into(mediaPreview);

                addInstaButtonToLayout(instaFile);
                // The count toast appears only for posts with several files, so 3 links show "3 "
                // followed by the files-found text.
                if (instaLinks.size()>1) Toast.makeText(this, instaLinks.size() + " " + getString(R.string.files_found), Toast.LENGTH_LONG).show();
            }
        }else if (network.contains("tiktok.com")){
            tweetPost.setVisibility(View.GONE);

            String tiktokLink = i.getStringExtra("tiktokLink");
            String tiktokThumb = i.getStringExtra("tiktokThumb");

            if (tiktokLink.isEmpty()) {
                Glide.with(this)
                        .load(R.drawable.ic_404)
                        .into(mediaPreview);

                Toast.makeText(getApplicationContext(), R.string.not_found, Toast.LENGTH_LONG).show();

            } else {
                Glide.with(this)
                        .load(tiktokThumb)
                        .into(mediaPreview);

                addTiktokButtonToLayout(tiktokLink);

            }
        }else if (network.contains("facebook.com")){

            tweetPost.setVisibility(View.GONE);

            ArrayList<String> fbLinks = i.getStringArrayListExtra("fbLink");
            String fbThumb = i.getStringExtra("fbThumb");

            FBFile fbFile = new FBFile(fbLinks);

            if (fbLinks.isEmpty()) {
                Glide.with(this)
                        .load(R.drawable.ic_404)
                        .into(mediaPreview);

                Toast.makeText(getApplicationContext(), R.string.not_found, Toast.LENGTH_LONG).show();

            } else {
                Glide.with(this)
                        .load(fbThumb)
                        .into(mediaPreview);

                addFbButtonToLayout(fbFile);
            }
        }
    }

    //twitter
    public void addTwitterButtonToLayout(MediaFile tweet) {

        for (String videoLink : tweet.getVariations()) {

            String[] split = videoLink.split("/");
            String videoQuality = split[split.length - 2];

            Button button = new Button(this);
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download, 0, 0, 0);
            button.setText(videoQuality);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The for-each variable is new on each pass, so every button keeps its own
                    // address.
                    download(videoLink);
                }
            });

            pageLayout.addView(button);
        }
    }

    //tiktok
    public void addTiktokButtonToLayout(String tiktokLink) {

        Button button = new Button(this);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download, 0, 0, 0);
        button.setText(getString(R.string.download));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadTikTok(tiktokLink);
            }
        });

        pageLayout.addView(button);
    }

    //fb
    public void addFbButtonToLayout(FBFile fb) {

        // Declared outside the loop, so an entry with neither prefix reuses the label of the entry
        // before it, or the empty string if it comes first.
        String videoQuality="";
        for (String videoLink : fb.getDownloadLinks()) {

            // The label depends only on whether the entry starts with hd or sd.
            if (videoLink.startsWith("hd")) videoQuality = getString(R.string.hd_download);
            if (videoLink.startsWith("sd")) videoQuality = getString(R.string.sd_download);

            Button button = new Button(this);
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download, 0, 0, 0);
            button.setText(videoQuality);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first 8 characters of the entry are dropped and the rest is used as the
                    // download address.
                    download(videoLink.substring(8));
                }
            });

            pageLayout.addView(button);
        }
    }

    //insta
    public void addInstaButtonToLayout(InstaFile inst) {

        String videoQuality ="";

        for (String videoLink : inst.getDownloadLinks()) {

            // Both tags are 4 characters long, matching the substring(4) below that strips them
            // off before the address is used.
            if (videoLink.startsWith("img:")) videoQuality = getString(R.string.photo);
            if (videoLink.startsWith("vid:")) videoQuality = getString(R.string.video);

            Button button = new Button(this);
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download, 0, 0, 0);

            // A type label only helps to tell several files apart, so a single file gets the plain
            // download text.
            if (inst.getDownloadLinks().size() > 1){
                button.setText(videoQuality);
            } else {
                button.setText(getString(R.string.download));
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(videoLink.substring(4));
                }
            });

            pageLayout.addView(button);
        }
    }

    public void download(String url){
        String name = getResources().getString(R.string.app_name_lc) + "-" + Uri.parse(url).getLastPathSegment();

        DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Either Wi-Fi or mobile data may carry the download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(name);
        request.setDescription(getResources().getString(R.string.downloading));
        // The same folder and naming scheme is used for every network.
        // A file address: since Android 10 a public dir must be a standard one, and this is not.
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), Util.DIRECTORY_NAME + "/" + name)));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // The toast shows before enqueue, and the id that enqueue returns is not kept, so progress
        // can be followed only through the system notification.
        Toast.makeText(this, R.string.dl_started, Toast.LENGTH_SHORT).show();

        downloadmanager.enqueue(request);
    }

    public void downloadTikTok(String url){

        // Unlike download, the name does not come from the address but from a random number, and
        // the .mp4 extension is added to the destination below.
        String name = getResources().getString(R.string.app_name_lc) + "-" + new Random().nextInt(1000000000)*10;

        DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(name);
        request.setDescription(getResources().getString(R.string.downloading));
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), Util.DIRECTORY_NAME + "/" + name + ".mp4")));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        Toast.makeText(this, R.string.dl_started, Toast.LENGTH_SHORT).show();

        downloadmanager.enqueue(request);
    }

    //to use back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home arrow acts like the system back button; any other item gets the
                // default handling.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
