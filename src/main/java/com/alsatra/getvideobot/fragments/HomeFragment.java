/*
 * Lets the user paste or share a post link, checks it, fetches media details off the main thread,
 * and opens the download screen with the results as intent extras. The link is read from the text
 * field at each step. A background thread calls the fetcher for whichever site the link names,
 * then posts back to the main thread to build the intent, where only the branch matching the link
 * adds extras. At start the field is also filled from the clipboard, and a link shared into the
 * hosting activity as plain text fills it and triggers the download button.
 */
package com.alsatra.getvideobot.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alsatra.getvideobot.R;
import com.alsatra.getvideobot.activity.DownloadActivity;
import com.alsatra.getvideobot.model.FBFile;
import com.alsatra.getvideobot.model.InstaFile;
import com.alsatra.getvideobot.model.MediaFile;
import com.alsatra.getvideobot.utils.FBFetch;
import com.alsatra.getvideobot.utils.InstaFetch;
import com.alsatra.getvideobot.utils.TiktokFetch;
import com.alsatra.getvideobot.utils.TwitterHelper;

public class HomeFragment extends Fragment {

    private EditText urlText;
    private ProgressBar progressBar;
    private ClipboardManager clipboard;
    /**
     * Set on the worker thread for status links and read in the callback posted back to the main
     * thread.
     */
    private MediaFile mediaFile;
    /**
     * Built from two string resources in onActivityCreated; the download thread uses it for status
     * links.
     */
    private TwitterHelper twitter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        twitter = new TwitterHelper(
                getString(R.string.twitter_consumer_key),
                getString(R.string.twitter_consumer_secret));

        // Found through the activity, so the fragment layout must already be attached.
        progressBar = getActivity().findViewById(R.id.progressBar);
        urlText = getActivity().findViewById(R.id.url_text);

        // Must run after urlText is assigned, since it writes into it.
        autoPasteClip();

        Button pasteBtn = getActivity().findViewById(R.id.paste_button);
        pasteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null) {
                    // Only the first clip item is read.
                    ClipData.Item paste = clipData.getItemAt(0);
                    // A pasted text fills the field only if it names one of the four sites;
                    // anything else, a clip with no text too, shows an invalid-link message.
                    if (paste.getText() != null && (paste.getText().toString().contains("twitter.com") ||
                            paste.getText().toString().contains("instagram.com") ||
                            paste.getText().toString().contains("facebook.com") ||
                            paste.getText().toString().contains("tiktok.com"))){

                        urlText.setText(paste.getText().toString());

                    } else{
                        Toast.makeText(getActivity(), R.string.invalid_link, Toast.LENGTH_SHORT).show();
                    }

                } else{
                    Toast.makeText(getActivity(), R.string.empty_clip, Toast.LENGTH_SHORT).show();
                }
            }
        });

        final Button dlBtn = getActivity().findViewById(R.id.dl_button);
        dlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (urlText.getText().toString().startsWith("www.")) {
                    Toast.makeText(getActivity(), getString(R.string.link_https), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!urlText.getText().toString().startsWith("https://") && !urlText.getText().toString().startsWith("http://")) {
                    Toast.makeText(getActivity(), getString(R.string.link_https), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A link passes if any one test holds; a Twitter link must name a status.
                if (!(urlText.getText().toString().contains("twitter.com") && urlText.getText().toString().contains("status")) &&
                        !urlText.getText().toString().contains("instagram.com/p/") &&
                        !urlText.getText().toString().contains("instagram.com/tv/") &&
                        !urlText.getText().toString().contains("tiktok.com/@") &&
                        !urlText.getText().toString().contains("vm.tiktok.com") &&
                        !(urlText.getText().toString().contains("facebook.com") &&
                                (urlText.getText().toString().contains("/videos/") ||
                                urlText.getText().toString().contains("/posts/") ||
                                urlText.getText().toString().contains("/groups/")))
                ) {
                    Toast.makeText(getActivity(), getString(R.string.invalid_link), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (urlText.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.link_not_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The bar stays visible until the posted callback hides it, after the download
                // screen is requested.
                progressBar.setVisibility(View.VISIBLE);
                // All fetchers run on a plain background thread so the UI stays responsive; the
                // button can be tapped again meanwhile and start another thread.
                new Thread(new Runnable() {
                    public void run() {

                        // Results go into final holders because the anonymous callback below can
                        // capture only effectively final locals; StringBuilders act as mutable
                        // strings.
                        final InstaFile instaFile = new InstaFile();
                        final StringBuilder instaThumb = new StringBuilder();
                        final StringBuilder tiktokUrl = new StringBuilder();
                        final StringBuilder tiktokThumb = new StringBuilder();

                        final FBFile fbFile = new FBFile();
                        final StringBuilder fbThumb = new StringBuilder();

                        // The site checks are independent ifs, so a link naming two sites runs
                        // both fetchers; the callback then picks one by its own order.
                        if (urlText.getText().toString().contains("twitter.com") ||
                                urlText.getText().toString().contains("statuses")) {

                            mediaFile = twitter.fetchMediaDetails(TwitterHelper.stripStatus(urlText.getText().toString()));

                        }

                        if (urlText.getText().toString().contains("instagram.com")) {

                            instaFile.setDownloadLinks(InstaFetch.fetchLink(urlText.getText().toString()));
                            instaThumb.append(InstaFetch.getImageUrl(urlText.getText().toString()));

                        }

                        if (urlText.getText().toString().contains("tiktok.com/")) {

                            tiktokUrl.append(TiktokFetch.fetchTiktokLink(urlText.getText().toString()));
                            tiktokThumb.append(TiktokFetch.getImageUrl(urlText.getText().toString()));

                        }

                        if (urlText.getText().toString().contains("facebook.com/")) {

                            fbFile.setDownloadLinks(FBFetch.fetchFbLink(urlText.getText().toString()));

                            // Only the thumbnail fetch is guarded; if it fails, fbThumb stays
                            // empty and the link list is still sent.
                            try {
                                fbThumb.append(FBFetch.getImageUrl(urlText.getText().toString()));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        // Building the intent and changing views must happen on the main thread,
                        // so the results are posted to its Looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                // The screen may have gone while the fetch ran; then nothing opens.
                                if (getActivity() == null) return;

                                Intent mIntent = new Intent(getActivity(), DownloadActivity.class);
                                // The full link is always passed as "network", alongside the
                                // site-specific extras below.
                                mIntent.putExtra("network", urlText.getText().toString());

                                // The first matching branch decides which extras are added; a link
                                // matching none opens the screen with only "network".
                                if (urlText.getText().toString().contains("twitter.com/")) {
                                    mIntent.putExtra("tweetText", mediaFile.getTweetText());
                                    mIntent.putExtra("mediaThumb", mediaFile.getMediaThumb());
                                    mIntent.putExtra("tweetPoster", mediaFile.getTweetPoster());
                                    mIntent.putStringArrayListExtra("mediaVariations", mediaFile.getVariations());
                                } else if (urlText.getText().toString().contains("instagram.com/")) {
                                    mIntent.putExtra("instaThumb", instaThumb.toString());
                                    mIntent.putStringArrayListExtra("instaLink", instaFile.getDownloadLinks());
                                } else if (urlText.getText().toString().contains("tiktok.com/")){
                                    mIntent.putExtra("tiktokThumb", tiktokThumb.toString());
                                    mIntent.putExtra("tiktokLink", tiktokUrl.toString());
                                } else if(urlText.getText().toString().contains("facebook.com/")){
                                    mIntent.putExtra("fbThumb", fbThumb.toString());
                                    mIntent.putStringArrayListExtra("fbLink", fbFile.getDownloadLinks());
                                }

                                startActivity(mIntent);
                                progressBar.setVisibility(View.GONE);

                            }
                        });
                    }
                }).start();

            }
        });

        // receiving intent data from another app
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A text shared into the app arrives on the hosting activity's intent; plain text fills
        // the field and the download starts as if tapped, so every usual check still applies.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent);
                dlBtn.performClick();
            }
        }

    }


    private void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            if (sharedText.contains("twitter.com/") ||
                    sharedText.contains("instagram.com/") ||
                    sharedText.contains("facebook.com") ||
                    sharedText.contains("tiktok.com")) {
                try {
                    if (sharedText.contains("https://twitter.com")){
                        urlText.setText(sharedText.substring(sharedText.lastIndexOf("https://twitter.com")));
                    }else{
                        urlText.setText(sharedText);
                    }

                } catch (Exception e) {
                    // A failure is only logged, and the field keeps its earlier text.
                    Log.d("Tag", "Shared Text: " + e + " url: "+sharedText);
                }

            }
        }
    }

    private void autoPasteClip() {
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        // Unlike the paste button, a clip that names no supported site is ignored without a
        // message.
        if (clipData != null) {
            try {
                ClipData.Item paste = clipData.getItemAt(0);
                // A clip with no text throws and is caught, leaving the field unchanged.
                if (paste.getText().toString().contains("twitter.com") ||
                        paste.getText().toString().contains("instagram.com") ||
                        paste.getText().toString().contains("facebook.com") ||
                        paste.getText().toString().contains("tiktok.com")) {

                    urlText.setText(paste.getText().toString());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
