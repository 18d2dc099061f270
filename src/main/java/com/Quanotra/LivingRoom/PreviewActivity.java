/*
 * Shows a wallpaper preview and lets the user set it or open listed apps in the Play Store. The
 * image URL or path comes in the "large" extra. Glide loads it twice, each time into the
 * background of a three-page parallax pager. Each page is a mock home screen whose four app tiles
 * are filled from JSON lists stored in PrefUtils, and the activity itself shows a fixed set.
 * Tapping a tile opens a confirm dialog that leads to the Play Store, and the done button opens a
 * "Set As" chooser. Page 0 registers a minute-tick receiver, which is tracked by a flag and
 * unregistered on back or destroy. Two AsyncTasks can fetch an image, one into the pager
 * background and one into a file under hideImage followed by the chooser.
 */
package com.Quanotra.LivingRoom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.object.AppData;
import com.example.receiver.TimeChangeReceiver;
import com.example.utils.ConnectionDetector;
import com.example.utils.ParallaxViewPager;
import com.example.utils.PrefUtils;
import com.example.utils.TimeAndDateSetter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PreviewActivity extends Activity {
    /**
     * Page count returned by MyPagerAdapter.getCount; instantiateItem builds pages only for
     * positions 0, 1 and 2, and the dots iv11, iv22 and iv33 cover the same three.
     */
    private static final int MAX_PAGES = 3;
    /**
     * Folder on external storage where downloaded wallpapers are written. It ends in a slash, so a
     * file name can be appended directly, as ImageDownloadWithProgressDialog does.
     */
    public static final String hideImage = Environment.getExternalStorageDirectory() + "/WallpaperApp2/";
    ParallaxViewPager viewPager;
    ImageView iv11, iv22, iv33, ivDone;
    LinearLayout lout_1, lout_2, lout_3, lout_4;
    String image, large;
    ProgressBar pb;
    ImageView iv1, iv2, iv3, iv4;
    TextView tv1, tv2, tv3, tv4;
    RelativeLayout lout_main;
    TimeChangeReceiver timeChangeReceiver;
    /**
     * Read from the "bigpath" extra and only logged in the code shown.
     */
    String bigpath;

    /**
     * Shared by both download tasks, each of which assigns it from its first argument.
     */
    URL url;
    ProgressDialog pDialog;
    File file;
    /**
     * Content-Length of the current download, or -1 when the server gives none; the progress
     * formula divides by it only when it is positive.
     */
    int FileSize;
    /**
     * Read buffer for the file download; its length of 1024 caps each chunk.
     */
    byte[] dataArray = new byte[1024];
    long totalSize = 0;
    InputStream inputstream;
    URLConnection urlconnection;
    OutputStream outputstream;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Gson cannot see generic types at runtime, so this TypeToken carries List<AppData> into
     * fromJson. Gson builds an ArrayList for a List type, which is why the results are assigned to
     * ArrayList.
     */
    Type type = new TypeToken<List<AppData>>() {
    }.getType();
    /**
     * True while timeChangeReceiver is registered. Page 0 checks it before registering a new
     * receiver, and back and destroy clear it.
     */
    private boolean isTimeReceiverRegistered = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Runs after setContentView because init looks up views with findViewById, and those
        // lookups need the layout to be inflated first.
        init();
    }

    public void init() {
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // The three extras may be absent. A null large would make new File(large) below throw, so
        // callers must pass it.
        image = getIntent().getStringExtra("image");
        large = getIntent().getStringExtra("large");
        bigpath = getIntent().getStringExtra("bigpath");
        Log.e("bigpath", "" + bigpath);
        pb = (ProgressBar) findViewById(R.id.pb);
        viewPager = (ParallaxViewPager) findViewById(R.id.view_pager);
        lout_main = (RelativeLayout) findViewById(R.id.lout_main);

        // Makes sure the hideImage folder exists before any download writes into it.
        createImageDir();

        file = new File(large);
        // The adapter is attached before the image arrives, so the pages show over the
        // placeholder. Both Glide targets set a new adapter again once the bitmap is ready.
        viewPager.setAdapter(new MyPagerAdapter());
        pb.setVisibility(View.VISIBLE);
        // First of two loads of the same source. The placeholder and the visible progress bar stay
        // until target receives the bitmap, and target then starts the second load into target1.
        // DiskCacheStrategy.ALL keeps the image on disk, so the second request can be served from
        // the cache.
        Glide.with(getApplicationContext())
                .load(large)
                .asBitmap()
                .priority(Priority.IMMEDIATE)
                .placeholder(R.drawable.iv_default_back)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(target);

        lout_1 = (LinearLayout) findViewById(R.id.lout_1);
        lout_2 = (LinearLayout) findViewById(R.id.lout_2);
        lout_3 = (LinearLayout) findViewById(R.id.lout_3);
        lout_4 = (LinearLayout) findViewById(R.id.lout_4);

        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv4 = (ImageView) findViewById(R.id.iv4);


        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);

        iv11 = (ImageView) findViewById(R.id.iv11);
        iv22 = (ImageView) findViewById(R.id.iv22);
        iv33 = (ImageView) findViewById(R.id.iv33);
        ivDone = (ImageView) findViewById(R.id.ivDone);

        // The fixed app list fills the four tiles on the activity's own layout. Nothing is filled
        // or made clickable unless the stored string is non-empty and parses to five or more
        // entries. Only entries 0 to 3 are shown, in stored order without shuffling.
        if (!PrefUtils.getFixData(getApplicationContext()).equals("")) {
            final ArrayList<AppData> fixappdata = new Gson().fromJson(PrefUtils.getFixData(getApplicationContext()), type);
            if (fixappdata.size() > 4) {
                tv1.setText(fixappdata.get(0).getAppname());
                tv2.setText(fixappdata.get(1).getAppname());
                tv3.setText(fixappdata.get(2).getAppname());
                tv4.setText(fixappdata.get(3).getAppname());
                Glide.with(getApplicationContext())
                        .load(fixappdata.get(0).getImage())
                        .into(iv1);
                Glide.with(getApplicationContext())
                        .load(fixappdata.get(1).getImage())
                        .into(iv2);
                Glide.with(getApplicationContext())
                        .load(fixappdata.get(2).getImage())
                        .into(iv3);
                Glide.with(getApplicationContext())
                        .load(fixappdata.get(3).getImage())
                        .into(iv4);
                // Each click listener reads from the final fixappdata list captured here. Tile n
                // asks about entry n-1.
                lout_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareTextUrl(fixappdata.get(0).getPackagename(), fixappdata.get(0).getAppname());

                    }
                });
                lout_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareTextUrl(fixappdata.get(1).getPackagename(), fixappdata.get(1).getAppname());

                    }
                });
                lout_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareTextUrl(fixappdata.get(2).getPackagename(), fixappdata.get(2).getAppname());

                    }
                });
                lout_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareTextUrl(fixappdata.get(3).getPackagename(), fixappdata.get(3).getAppname());

                    }
                });
            }
        }

        // The dots start with the first one filled, to match the pager's initial page 0.
        iv11.setBackgroundResource(R.drawable.iv_fill_dot);
        iv22.setBackgroundResource(R.drawable.iv_open_dot);
        iv33.setBackgroundResource(R.drawable.iv_open_dot);

        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps large as a file URI and offers it through ACTION_ATTACH_DATA, which lists
                // apps that can take the image, such as a wallpaper setter. The type and the
                // "mimeType" extra are both "image/jpg", and 200 is the request code.
                File externalFile = new File(large);
                Uri sendUri = Uri.fromFile(externalFile);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(sendUri, "image/jpg");
                intent.putExtra("mimeType", "image/jpg");
                startActivityForResult(Intent.createChooser(intent, "Set As"), 200);

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot is filled for the selected page. For example, selecting position
                // 1 leaves iv11 and iv33 open and fills iv22. Positions outside 0 to 2 do not
                // occur because the adapter has three pages.
                if (position == 0) {
                    iv11.setBackgroundResource(R.drawable.iv_fill_dot);
                    iv22.setBackgroundResource(R.drawable.iv_open_dot);
                    iv33.setBackgroundResource(R.drawable.iv_open_dot);

                } else if (position == 1) {
                    iv11.setBackgroundResource(R.drawable.iv_open_dot);
                    iv22.setBackgroundResource(R.drawable.iv_fill_dot);
                    iv33.setBackgroundResource(R.drawable.iv_open_dot);
                } else if (position == 2) {
                    iv11.setBackgroundResource(R.drawable.iv_open_dot);
                    iv22.setBackgroundResource(R.drawable.iv_open_dot);
                    iv33.setBackgroundResource(R.drawable.iv_fill_dot);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Field initializers run when the activity is constructed, so this target already exists when
     * onCreate calls init. On the first bitmap it makes the image the pager background scaled to
     * fit height, rebuilds the adapter, and recomputes the parallax parameters for the new image
     * size. It then loads large again into target1.
     */
    SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            Log.e("height", resource.getHeight() + "-----" + resource.getWidth());
            viewPager.setBackground(resource);
            viewPager.setScaleType(ParallaxViewPager.FIT_HEIGHT);
            viewPager.setAdapter(new MyPagerAdapter());
            viewPager.invalidateParallaxParameters();
            // No placeholder is given this time, so the first bitmap stays visible until target1
            // receives the second one.
            Glide.with(getApplicationContext())
                    .load(large)
                    .asBitmap()
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(target1);
        }
    };
    /**
     * End of the load chain: it sets the background and adapter again, and it is the only Glide
     * path that hides the progress bar. If either load fails, pb stays visible.
     */
    SimpleTarget target1 = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            viewPager.setBackground(resource);
            viewPager.setScaleType(ParallaxViewPager.FIT_HEIGHT);
            viewPager.setAdapter(new MyPagerAdapter());
            pb.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroy() {
        // Runs after onBackPressed when the user leaves with back, so the receiver may already be
        // unregistered. unregisterReceiver throws IllegalArgumentException for a receiver that is
        // not registered, and the empty catch absorbs it.
        try {
            if (timeChangeReceiver != null) {
                isTimeReceiverRegistered = false;
                unregisterReceiver(timeChangeReceiver);
            }
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The receiver is unregistered here before super.onBackPressed finishes the activity.
        // timeChangeReceiver is left non-null, which is why onDestroy's second attempt needs its
        // catch.
        try {
            if (timeChangeReceiver != null) {
                isTimeReceiverRegistered = false;
                unregisterReceiver(timeChangeReceiver);
            }
        } catch (Exception ex) {
        }
        super.onBackPressed();
    }

    /**
     * If hideImage already exists, the code only logs, and only when it is a directory. Otherwise
     * mkdirs creates it along with any missing parent folders.
     */
    public void createImageDir() {
        File dir = new File(hideImage);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                System.out.println("Directory exist");
            }
        } else {
            try {
                dir.mkdirs();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks the user to confirm and, on Yes, opens the Play Store details page for Packagename with
     * ACTION_VIEW. The message is the confirm_dialogue string followed by the app name and " from
     * Play Store?". The dialog can be cancelled with back or an outside tap, and No does the same
     * through dialog.cancel().
     */
    public void shareTextUrl(final String Packagename, String appname) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.confirm_dialogue) + " " + appname + " from Play Store?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The package name is appended unencoded, so it must be a plain package
                        // id, for example a value like com.some.app.
                        String url = "https://play.google.com/store/apps/details?id=" + Packagename;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    /**
     * Builds the three fixed pages on demand. Each page inflates its own layout and, when the
     * stored random list has five or more entries, fills its four tiles from a freshly parsed and
     * shuffled copy. That makes the order differ per page and every time a page is re-created.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return MAX_PAGES;
        }


        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the inflated root view as the page key, so a page matches
            // its view by identity.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, keeping the container in step with the
            // pager's page set.
            container.removeView((View) object);
        }

        /**
         * Each page is inflated with a null parent and added to the container by hand before it is
         * returned. A position outside 0 to 2 returns null without adding anything.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            final LinearLayout lout_1, lout_2, lout_3, lout_4;
            final ImageView iv1, iv2, iv3, iv4;
            TextView tv1, tv2, tv3, tv4;

            LayoutInflater inflater = getLayoutInflater();
            view = null;
            if (position == 0) {
                view = inflater.inflate(R.layout.lout_previewfragment0, null);
                lout_1 = (LinearLayout) view.findViewById(R.id.lout_1);
                lout_2 = (LinearLayout) view.findViewById(R.id.lout_2);
                lout_3 = (LinearLayout) view.findViewById(R.id.lout_3);
                lout_4 = (LinearLayout) view.findViewById(R.id.lout_4);
                ImageView ivAtmos;
                TextView tvtime, tvDate, tvtemp;
                iv1 = (ImageView) view.findViewById(R.id.iv1);
                iv2 = (ImageView) view.findViewById(R.id.iv2);
                iv3 = (ImageView) view.findViewById(R.id.iv3);
                iv4 = (ImageView) view.findViewById(R.id.iv4);

                tv1 = (TextView) view.findViewById(R.id.tv1);
                tv2 = (TextView) view.findViewById(R.id.tv2);
                tv3 = (TextView) view.findViewById(R.id.tv3);
                tv4 = (TextView) view.findViewById(R.id.tv4);
                tvtime = (TextView) view.findViewById(R.id.tvtime);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tvtemp = (TextView) view.findViewById(R.id.tvtemp);
                ivAtmos = (ImageView) view.findViewById(R.id.iv_atmos);

                // The temperature text is a fixed string and is not read from any data source.
                tvtemp.setText("25 ℉C");
                // ACTION_TIME_TICK is delivered only to receivers registered in code and fires
                // once a minute. Each time page 0 is instantiated, the receiver of the page it
                // replaces is unregistered and a new one is registered and stored in
                // timeChangeReceiver.
                if (isTimeReceiverRegistered) {
                    unregisterReceiver(timeChangeReceiver);
                }
                // The minute receiver updates tvtime and tvDate of this page instance.
                // TimeAndDateSetter fills them once right away, so they do not stay empty until
                // the first tick.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_TIME_TICK);
                timeChangeReceiver = new TimeChangeReceiver(tvtime, tvDate);
                registerReceiver(timeChangeReceiver, intentFilter);
                isTimeReceiverRegistered = true;
                TimeAndDateSetter timeAndDateSetter = new TimeAndDateSetter(getApplicationContext(), tvtime, tvDate);
                timeAndDateSetter.setTimeAndDate();

                // The random list is parsed anew from PrefUtils on each instantiation, so
                // shuffling it never changes the stored order or any other page's copy.
                if (!PrefUtils.getRandomData(getApplicationContext()).equals("")) {
                    final ArrayList<AppData> randomdata = new Gson().fromJson(PrefUtils.getRandomData(getApplicationContext()), type);
                    if (randomdata.size() > 4) {
                        // Shuffling in place, then taking entries 0 to 3, picks four distinct
                        // entries at random. For example, seven stored apps give one of their
                        // four-element orderings.
                        Collections.shuffle(randomdata);
                        tv1.setText(randomdata.get(0).getAppname());
                        tv2.setText(randomdata.get(1).getAppname());
                        tv3.setText(randomdata.get(2).getAppname());
                        tv4.setText(randomdata.get(3).getAppname());
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(0).getImage())
                                .into(iv1);
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(1).getImage())
                                .into(iv2);
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(2).getImage())
                                .into(iv3);
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(3).getImage())
                                .into(iv4);
                        lout_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(0).getPackagename(), randomdata.get(0).getAppname());

                            }
                        });
                        lout_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(1).getPackagename(), randomdata.get(1).getAppname());

                            }
                        });
                        lout_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(2).getPackagename(), randomdata.get(2).getAppname());

                            }
                        });
                        lout_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(3).getPackagename(), randomdata.get(3).getAppname());

                            }
                        });
                    }
                }

                // Added only after the tiles and listeners are set, so the page appears complete.
                // This also happens when the data check fails and the tiles keep their layout
                // defaults.
                container.addView(view);
            } else if (position == 1) {
                view = inflater.inflate(R.layout.lout_previewfragment1, null);
                lout_1 = (LinearLayout) view.findViewById(R.id.lout_1);
                lout_2 = (LinearLayout) view.findViewById(R.id.lout_2);
                lout_3 = (LinearLayout) view.findViewById(R.id.lout_3);
                lout_4 = (LinearLayout) view.findViewById(R.id.lout_4);
                ImageView ivAppIcon;
                TextView tvAppname, tvDescription, tvInstall;
                RelativeLayout lout_bannerad;

                iv1 = (ImageView) view.findViewById(R.id.iv1);
                iv2 = (ImageView) view.findViewById(R.id.iv2);
                iv3 = (ImageView) view.findViewById(R.id.iv3);
                iv4 = (ImageView) view.findViewById(R.id.iv4);

                tv1 = (TextView) view.findViewById(R.id.tv1);
                tv2 = (TextView) view.findViewById(R.id.tv2);
                tv3 = (TextView) view.findViewById(R.id.tv3);
                tv4 = (TextView) view.findViewById(R.id.tv4);


                ivAppIcon = (ImageView) view.findViewById(R.id.ivAppIcon);
                tvAppname = (TextView) view.findViewById(R.id.tvAppname);
                tvDescription = (TextView) view.findViewById(R.id.tvDescription);
                tvInstall = (TextView) view.findViewById(R.id.tvInstall);
                lout_bannerad = (RelativeLayout) view.findViewById(R.id.lout_bannerad);
                // Page 1 adds a banner with one featured app on top of the same four-tile fill as
                // the other pages.
                if (!PrefUtils.getRandomData(getApplicationContext()).equals("")) {
                    final ArrayList<AppData> randomdata = new Gson().fromJson(PrefUtils.getRandomData(getApplicationContext()), type);
                    if (randomdata.size() > 4) {
                        Collections.shuffle(randomdata);
                        tv1.setText(randomdata.get(0).getAppname());
                        tv2.setText(randomdata.get(1).getAppname());
                        tv3.setText(randomdata.get(2).getAppname());
                        tv4.setText(randomdata.get(3).getAppname());
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(0).getImage())
                                .into(iv1);
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(1).getImage())
                                .into(iv2);
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(2).getImage())
                                .into(iv3);
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(3).getImage())
                                .into(iv4);
                        Random r = new Random();
                        // nextInt(3) yields 0, 1 or 2, so the banner always features one of the
                        // first three shuffled entries, which also appear in tiles 1 to 3. For
                        // example, randomIndex 2 shows the same app as tile 3.
                        final int randomIndex = r.nextInt(3);
                        tvAppname.setText(randomdata.get(randomIndex).getAppname());
                        tvDescription.setText("Do not miss something cool");
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(randomIndex).getImage())
                                .into(ivAppIcon);
                        // The captured randomIndex is final, so the banner opens the same app it
                        // displays, no matter when it is tapped.
                        lout_bannerad.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(randomIndex).getPackagename(), randomdata.get(randomIndex).getAppname());

                            }
                        });
                        lout_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(0).getPackagename(), randomdata.get(0).getAppname());

                            }
                        });
                        lout_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(1).getPackagename(), randomdata.get(1).getAppname());

                            }
                        });
                        lout_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(2).getPackagename(), randomdata.get(2).getAppname());

                            }
                        });
                        lout_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(3).getPackagename(), randomdata.get(3).getAppname());

                            }
                        });
                    }
                }

                container.addView(view);
            } else if (position == 2) {
                view = inflater.inflate(R.layout.lout_previewfragment2, null);
                lout_1 = (LinearLayout) view.findViewById(R.id.lout_1);
                lout_2 = (LinearLayout) view.findViewById(R.id.lout_2);
                lout_3 = (LinearLayout) view.findViewById(R.id.lout_3);
                lout_4 = (LinearLayout) view.findViewById(R.id.lout_4);

                iv1 = (ImageView) view.findViewById(R.id.iv1);
                iv2 = (ImageView) view.findViewById(R.id.iv2);
                iv3 = (ImageView) view.findViewById(R.id.iv3);
                iv4 = (ImageView) view.findViewById(R.id.iv4);

                tv1 = (TextView) view.findViewById(R.id.tv1);
                tv2 = (TextView) view.findViewById(R.id.tv2);
                tv3 = (TextView) view.findViewById(R.id.tv3);
                tv4 = (TextView) view.findViewById(R.id.tv4);

                // Page 2 has only the four tiles, filled the same way as pages 0 and 1.
                if (!PrefUtils.getRandomData(getApplicationContext()).equals("")) {
                    final ArrayList<AppData> randomdata = new Gson().fromJson(PrefUtils.getRandomData(getApplicationContext()), type);
                    if (randomdata.size() > 4) {
                        Collections.shuffle(randomdata);
                        tv1.setText(randomdata.get(0).getAppname());
                        tv2.setText(randomdata.get(1).getAppname());
                        tv3.setText(randomdata.get(2).getAppname());
                        tv4.setText(randomdata.get(3).getAppname());
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(0).getImage())
                                .into(iv1);
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(1).getImage())
                                .into(iv2);
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(2).getImage())
                                .into(iv3);
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(3).getImage())
                                .into(iv4);
                        lout_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(0).getPackagename(), randomdata.get(0).getAppname());

                            }
                        });
                        lout_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(1).getPackagename(), randomdata.get(1).getAppname());

                            }
                        });
                        lout_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(2).getPackagename(), randomdata.get(2).getAppname());

                            }
                        });
                        lout_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareTextUrl(randomdata.get(3).getPackagename(), randomdata.get(3).getAppname());

                            }
                        });
                    }
                }

                container.addView(view);
            }
            // For positions 0 to 2 this is the view already added to the container. destroyItem
            // later removes it again by casting this object back to View.
            return view;

        }
    }

    /**
     * Fetches an image over HTTP and decodes it in the background, then sets it as the pager
     * background and rebuilds the adapter on the main thread. The first argument must be the URL
     * string.
     */
    public class ImageDownload extends AsyncTask<String, Integer, Bitmap> {

        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared progress bar. onPostExecute hides it whether or not decoding
            // succeeded.
            pb.setVisibility(View.VISIBLE);
        }

        protected Bitmap doInBackground(String... args) {
            try {
                // A malformed URL skips the connection and returns null through the outer catch.
                url = new URL(args[0]);
                Bitmap bitmap = null;
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.connect();
                    InputStream is = con.getInputStream();
                    // decodeStream returns null when the bytes are not a decodable image. An
                    // IOException from the connection also leaves bitmap null, and the finally
                    // block still disconnects.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {

                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @SuppressWarnings("deprecation")
        protected void onPostExecute(Bitmap result) {
            // result is null when the fetch or decoding failed, and it is passed to setBackground
            // as it is.
            viewPager.setBackground(result);
            viewPager.setScaleType(ParallaxViewPager.FIT_HEIGHT);
            viewPager.setAdapter(new MyPagerAdapter());
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the image at the given URL into hideImage under the last segment of its path. It shows
     * a horizontal progress dialog while it runs, then offers the saved file in the "Set As"
     * chooser. doInBackground returns the URL on success and null on any exception.
     */
    public class ImageDownloadWithProgressDialog extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {
            super.onPreExecute();

            // Created here on the main thread and stored in the activity field, so that
            // onProgressUpdate and onPostExecute reach the same dialog.
            pDialog = new ProgressDialog(PreviewActivity.this);
            pDialog.setMessage("Downloading wallpaper ....");
            pDialog.setProgress(0);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                url = new URL(f_url[0]);
                // A File is built from the URL text only to borrow getName, the part after the
                // last slash. For example, a URL ending in /img/wall.jpg saves as wall.jpg.
                File file = new File(String.valueOf(url));
                Log.e("filename", file.getName());
                // The first connection is used only to read Content-Length. openStream below opens
                // a second connection for the body.
                urlconnection = url.openConnection();
                urlconnection.connect();
                FileSize = urlconnection.getContentLength();
                inputstream = new BufferedInputStream(url.openStream());
                // Writes to hideImage plus the name taken from the URL. A file of the same name is
                // overwritten, and createImageDir must already have created the folder.
                outputstream = new FileOutputStream(hideImage + file.getName());

                // Reads in chunks of up to dataArray.length (1024) bytes; progress is published
                // before each chunk is written. totalSize is an activity field, so each run
                // starts it from zero to count only its own bytes.
                totalSize = 0;
                while ((count = inputstream.read(dataArray)) != -1) {
                    totalSize += count;
                    // Percent of bytes read so far against the Content-Length read above; e.g. 512
                    // of 2048 bytes gives 51200 / 2048 = 25. The product is taken in long before
                    // dividing, so it cannot overflow int, and the cast back is safe for values up
                    // to 100. No progress is published when the length is unknown (-1) or zero.
                    if (FileSize > 0) {
                        publishProgress((int) ((totalSize * 100) / FileSize));
                    }
                    outputstream.write(dataArray, 0, count);
                }
                outputstream.flush();
                outputstream.close();
                inputstream.close();

                // On API 19 and up a scan request is sent for the saved file; older releases get
                // a media-mounted broadcast on the storage root instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(hideImage + file.getName()));
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
                // Returns the input URL rather than the saved path. onPostExecute only checks it
                // for null and works out the path again itself.
                return f_url[0];
            } catch (Exception e) {
            } finally {
                // Runs on success and on failure. The streams and connection are activity fields,
                // so they are closed here even when the loop threw partway through.
                try {
                    if (inputstream != null) {
                        inputstream.close();
                    }
                    if (outputstream != null) {
                        outputstream.close();
                    }
                } catch (IOException e) {
                }
                // url.openConnection returns an HttpURLConnection for http and https URLs. Only
                // those need disconnect, which is why the type is checked first.
                if (urlconnection instanceof HttpURLConnection) {
                    ((HttpURLConnection) urlconnection).disconnect();
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

            // The dialog's maximum is left at ProgressDialog's default of 100, so the percentage
            // from doInBackground maps directly onto the bar.
            pDialog.setProgress(progress[0]);
        }

        /**
         * file_url is the downloaded URL, or null when the download failed; then nothing is offered.
         */
        @Override
        protected void onPostExecute(String file_url) {
            // Dismissed first so the dialog closes on both success and failure.
            pDialog.dismiss();
            if (file_url == null) {
                return;
            }
            // The path is built from the name of the activity's file field, which init set from
            // large. It is not built from the local file in doInBackground.
            File externalFile = new File(hideImage + file.getName());
            Uri sendUri = Uri.fromFile(externalFile);
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(sendUri, "image/jpg");
            intent.putExtra("mimeType", "image/jpg");
            // Same chooser and request code 200 as the done button, here applied to the file under
            // hideImage.
            startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
        }
    }
}
