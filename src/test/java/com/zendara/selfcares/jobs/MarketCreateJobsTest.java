/*
 * Drives the market's create, edit, republish and delete flows in Robolectric through the app's
 * real views, logged in as a seeded account, against a StubServer that is reset before every test.
 * The user-step helpers click views, pick rows in list dialogs and answer the file chooser, then
 * call host.settle() so queued UI work runs before the next assertion. A publish starts a service
 * that Robolectric does not run by itself, so runServices runs it and its result appears in a
 * dialog tagged "publishing". Each test then checks what the server holds through authorized
 * OkHttp calls made with the logged-in user's access token.
 */
package com.zendara.selfcares.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvania.mymarket.ui.home.MyMarketHomeActivity;
import com.zendara.selfcares.R;
import com.zendara.selfcares.host.AppHost;
import com.zendara.selfcares.host.StubServer;
import com.zendara.selfcares.util.LoginDataStore;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Create an advert or a buy request in three stages with pictures, edit, republish and delete one's own
 * advert. (The helpers here serve MarketMessagesJobsTest too.)
 */
@RunWith(RobolectricTestRunner.class)
public class MarketCreateJobsTest {
  /**
   * Login number for the seeded account most tests use; the assertions expect the server to give
   * its contact as +252631234567.
   */
  static final String AHMED = "0631234567";

  /**
   * The StubServer is static and outlives a test, so it is reset before each test to start every
   * test from the same seeded adverts, requests and messages.
   */
  @Before
  public void seed() throws Exception {
    StubServer.reset();
  }

  @Test
  public void createAnAdvertInThreeStagesWithPictures() throws Exception {
    AppHost host = openMarket(AHMED);
    View v = openCreate(host);
    // The create dialog opens on its first stage of three.
    assertEquals("Step 1 of 3", text(v, R.id.tvCounter));
    chooseStage1(host, v, "Hargeisa", "Electronics", "Phones");
    click(host, v.findViewById(R.id.btnNext));
    assertEquals("Step 2 of 3", text(v, R.id.tvCounter));
    // The two colours give the files different bytes, so the image download at the end can tell
    // which picture became the main one.
    File red = picture("red", 0xffe53935), blue = picture("blue", 0xff1e88e5);
    // Position 0 of the pictures list is the add tile, which sends the chooser request that pick
    // then answers.
    clickItem(host, v.findViewById(R.id.rvImages), 0);
    pick(host, uri(red), uri(blue));
    // A RecyclerView creates child views only during layout, so it is laid out before getChildAt;
    // child 0 is the add tile and the previews follow.
    RecyclerView images = laidOut(v.findViewById(R.id.rvImages));
    assertEquals(3, images.getAdapter().getItemCount()); // the add tile and the two previews, the first one main
    assertEquals(View.VISIBLE, images.getChildAt(1).findViewById(R.id.ivIsMain).getVisibility());
    // Long-clicking the second preview (child 2) makes it the main picture in place of the first.
    images.getChildAt(2).performLongClick();
    host.settle();
    // The long click rebinds the rows, so they are laid out again before their main markers are
    // read.
    laidOut(images);
    assertEquals(View.GONE, images.getChildAt(1).findViewById(R.id.ivIsMain).getVisibility());
    assertEquals(View.VISIBLE, images.getChildAt(2).findViewById(R.id.ivIsMain).getVisibility());
    click(host, v.findViewById(R.id.btnNext));
    fillStage3(host, v, "120.5", "Nokia 3310", "Old but gold");
    // When the dialog is opened from the home's list, the upload dialog is a child of that list
    // fragment.
    View upload = publish(host, v.findViewById(R.id.btnPublish), list(host));
    assertEquals("Your advert was published.", text(upload, R.id.tvMessageStatus));
    // A null argument counts publishing rows whatever their finished value, so none may be left
    // once the upload succeeds.
    assertEquals(0, publishingRows(null)); // the finished operation's rows are gone
    click(host, upload.findViewById(R.id.btnClose));

    // The created advert is checked both in the app's own list and on the server.
    navigate(host, R.id.menu_my_market_home_my_adverts);
    assertNotNull(row(rows(host), "Nokia 3310"));
    assertTrue(texts(row(rows(host), "Nokia 3310")).contains("$120.5"));
    JsonObject ad = mine("adverts", "Nokia 3310");
    assertEquals("APPROVED", ad.get("status").getAsString());
    assertEquals("Old but gold", ad.get("text").getAsString());
    assertEquals("Ahmed Ali", ad.get("contactName").getAsString()); // the contact comes from the market profile
    assertEquals("+252631234567", ad.get("contactMsisdn").getAsString());
    assertEquals(201, ad.get("subcategoryId").getAsInt());
    // The server keeps the picture ids as one comma-separated string, here two ids.
    assertEquals(2, ad.get("imageIdList").getAsString().split(",").length);
    // The advert's main image is the blue picture, chosen by the earlier long click, not the first
    // one picked.
    assertArrayEquals(Files.readAllBytes(blue.toPath()), image("advert", ad.get("imageId").getAsInt())); // the main one
  }

  @Test
  public void createABuyRequestWithoutPicturesThroughItsPreview() throws Exception {
    AppHost host = openMarket(AHMED);
    // Opening the create dialog from the requests screen makes it create a buy request instead of
    // an advert.
    navigate(host, R.id.menu_my_market_home_my_requests);
    View v = openCreate(host);
    chooseStage1(host, v, "Berbera", "Cars", "Trucks");
    click(host, v.findViewById(R.id.btnNext));
    // Stage 2 with no picture still enables Next, because a buy request needs no main picture.
    assertTrue(v.findViewById(R.id.btnNext).isEnabled()); // pictures are optional for a buy request
    click(host, v.findViewById(R.id.btnNext));
    // A buy request has no price field, so fillStage3 is given null for the price.
    assertEquals(View.GONE, v.findViewById(R.id.etPrice).getVisibility());
    fillStage3(host, v, null, "Wanted: a water tanker", "Any size");
    // Preview opens a separate screen, and the publish button there publishes directly.
    click(host, v.findViewById(R.id.btnPreview));
    Activity preview = host.current();
    View p = top(host).requireView();
    assertEquals("Wanted: a water tanker", text(p, R.id.frg_view_advert_title));
    assertEquals(View.VISIBLE, p.findViewById(R.id.ll_ready_to_publish).getVisibility());
    // Here the upload dialog hangs under the preview screen's fragment, not under the home's list.
    View upload = publish(host, p.findViewById(R.id.b_publish), top(host));
    assertEquals("Your advert was published.", text(upload, R.id.tvMessageStatus));
    click(host, upload.findViewById(R.id.btnClose));
    // Closing the upload dialog also ends the preview screen and returns to the home.
    assertTrue(preview.isFinishing());

    navigate(host, R.id.menu_my_market_home_my_requests);
    assertNotNull(row(rows(host), "Wanted: a water tanker"));
    // A request saved without pictures has an empty string as its id list, not a missing field.
    assertEquals("", mine("buy/requests", "Wanted: a water tanker").get("imageIdList").getAsString());
  }

  @Test
  public void editAnOwnAdvertLoadsItIntoTheStagesAndSavesTheChanges() throws Exception {
    AppHost host = openMarket(AHMED);
    // Seeded advert 3 has three pictures; their ids are read before editing to compare the order
    // afterwards.
    String[] ids = details("advert", 3).get("imageIdList").getAsString().split(","); // the main one first
    navigate(host, R.id.menu_my_market_home_my_adverts);
    Activity view = open(host, "Two-room flat for rent");
    click(host, view.findViewById(R.id.ib_edit));
    Activity edit = host.current();
    // The edit screen reuses the create stages with every field prefilled from the advert.
    View v = top(host).requireView();
    assertEquals("Hargeisa", text(v, R.id.tvLocationChooser));
    assertEquals("For rent", text(v, R.id.tvSubcategory));
    assertEquals("250", text(v, R.id.etPrice));
    assertEquals("Two-room flat for rent", text(v, R.id.etTitle));
    RecyclerView images = laidOut(v.findViewById(R.id.rvImages));
    assertEquals(4, images.getAdapter().getItemCount()); // the add tile and the three pictures, the main first

    // Child 3 is the third picture (child 0 is the add tile); its delete icon removes it from the
    // edit.
    images.getChildAt(3).findViewById(R.id.ivDelete).performClick();
    host.settle();
    // After the delete the list is laid out again, then the long click on child 2 makes the second
    // picture the main one.
    laidOut(images).getChildAt(2).performLongClick();
    host.settle();
    File green = picture("green", 0xff43a047);
    clickItem(host, images, 0);
    pick(host, uri(green));
    ((TextView) v.findViewById(R.id.etTitle)).setText("Three-room flat for rent");
    ((TextView) v.findViewById(R.id.etPrice)).setText("300");
    View upload = publish(host, v.findViewById(R.id.btnPublish), top(host));
    assertEquals("Your advert was published.", text(upload, R.id.tvMessageStatus));
    click(host, upload.findViewById(R.id.btnClose));
    // Each returnResult hands a finished screen's result back to the screen below, so the list
    // refreshes with the new title.
    host.returnResult(edit);   // the edit screen ends with RESULT_OK, the advert screen passes it on
    host.returnResult(view);

    assertNotNull(row(rows(host), "Three-room flat for rent"));
    assertNull(row(rows(host), "Two-room flat for rent"));
    JsonObject after = details("advert", 3);
    assertEquals(300, after.get("price").getAsInt());
    // Traced: the kept pictures keep their order (ids[0], ids[1]), the green one comes third, and
    // only imageId moves to ids[1].
    String[] now = after.get("imageIdList").getAsString().split(",");
    assertEquals(3, now.length);
    assertEquals(ids[0], now[0]);
    assertEquals(ids[1], now[1]);
    assertEquals(ids[1], after.get("imageId").getAsString());
    assertArrayEquals(Files.readAllBytes(green.toPath()), image("advert", Integer.parseInt(now[2])));
  }

  @Test
  public void republishAnApprovedAdvertAndDeleteAPendingOne() throws Exception {
    AppHost host = openMarket(AHMED);
    navigate(host, R.id.menu_my_market_home_my_adverts);
    Activity view = open(host, "Two-room flat for rent");
    // The seeded advert is approved with 24 days left, and republishing resets the count to 29.
    assertEquals("Approved", text(view, R.id.tv_publish_status));
    assertEquals("24 days left", text(view, R.id.frg_view_advert_days_left));
    assertEquals(View.VISIBLE, view.findViewById(R.id.ll_republish).getVisibility());
    click(host, view.findViewById(R.id.ib_republish));
    assertEquals("29 days left", text(view, R.id.frg_view_advert_days_left));
    // Back leaves the advert screen, and settle lets the list screen return before the next row is
    // opened.
    view.onBackPressed();
    host.settle();

    view = open(host, "Lenovo ThinkPad T480");
    assertEquals("Waiting for approval", text(view, R.id.tv_publish_status));
    // The republish row stays hidden for an advert that is still waiting for approval.
    assertEquals(View.GONE, view.findViewById(R.id.ll_republish).getVisibility()); // only an approved one is republished
    click(host, view.findViewById(R.id.ib_delete));
    // The delete icon shows a confirmation dialog; that dialog is the latest one shown.
    Dialog confirm = ShadowDialog.getLatestDialog();
    click(host, confirm.findViewById(R.id.b_delete));
    // Confirming the delete ends the advert screen, and returnResult lets the list drop the row.
    assertTrue(view.isFinishing());
    host.returnResult(view);
    assertNull(row(rows(host), "Lenovo ThinkPad T480"));
    assertNotNull(row(rows(host), "Two-room flat for rent"));
  }

  @Test
  public void eachStageLetsTheUserOnOnlyWhenItsChoicesAreComplete() throws Exception {
    AppHost host = openMarket(AHMED);
    openCreate(host);
    // After recreate the dialog and its views are rebuilt, so the view is looked up again by its
    // tag.
    host.recreate(); // the device turns: the first stage shows its own buttons only
    View v = ((DialogFragment) list(host).getChildFragmentManager().findFragmentByTag("create-advert")).requireView();
    assertEquals(View.INVISIBLE, v.findViewById(R.id.btnBack).getVisibility());
    assertEquals(View.GONE, v.findViewById(R.id.btnPreview).getVisibility());
    assertEquals(View.GONE, v.findViewById(R.id.btnPublish).getVisibility());
    View next = v.findViewById(R.id.btnNext);
    // Next stays disabled until location, category and subcategory are all chosen.
    assertFalse(next.isEnabled());
    click(host, v.findViewById(R.id.tvLocationChooser));
    pickInDialog(host, "Hargeisa");
    clickItem(host, v.findViewById(R.id.rvCategories), "Cars");
    assertFalse(next.isEnabled());
    click(host, v.findViewById(R.id.tvSubcategory));
    pickInDialog(host, "Sedans");
    assertTrue(next.isEnabled());
    // Choosing another location clears the category and subcategory, so Next is disabled again
    // until both are chosen anew.
    click(host, v.findViewById(R.id.tvLocationChooser)); // another location clears the category and subcategory
    pickInDialog(host, "Borama");
    assertFalse(next.isEnabled());
    assertEquals("", text(v, R.id.tvSubcategory));
    // A null location keeps the location just chosen, so only the category and subcategory are
    // chosen again.
    chooseStage1(host, v, null, "Cars", "Sedans");

    click(host, next);
    // The advert has no picture yet, so stage 2 starts with Next disabled.
    assertFalse(next.isEnabled()); // an advert needs a main picture
    RecyclerView images = v.findViewById(R.id.rvImages);
    Uri[] uris = new Uri[12];
    // Each picture gets its own colour so no two files are the same, e.g. i = 11 gives 0xff000000
    // + 0xbbbbbb = 0xffbbbbbb.
    for (int i = 0; i < 12; i++) uris[i] = uri(picture("p" + i, 0xff000000 + i * 0x111111));
    clickItem(host, images, 0);
    pick(host, uris[0], uris[0]); // the same picture twice counts once
    // One distinct picture plus the add tile makes two items, which shows the duplicate was
    // dropped.
    assertEquals(2, images.getAdapter().getItemCount());
    assertTrue(next.isEnabled());
    // Deleting the only picture removes the main picture, so Next is disabled again.
    laidOut(images).getChildAt(1).findViewById(R.id.ivDelete).performClick();
    host.settle();
    assertFalse(next.isEnabled());
    clickItem(host, images, 0);
    pick(host, uris);
    // Twelve distinct pictures are picked but only ten are kept, and at ten the add tile is gone,
    // so the count is ten.
    assertEquals(10, images.getAdapter().getItemCount()); // ten pictures at most, the add tile gone
    assertEquals(2, images.getAdapter().getItemViewType(0)); // a picture, no add tile first
    click(host, next);

    View publish = v.findViewById(R.id.btnPublish);
    TextView price = v.findViewById(R.id.etPrice);
    fillStage3(host, v, null, "Toyota Corolla", "2010");
    assertFalse(publish.isEnabled()); // an advert needs a price
    // The price field throws away input it does not accept: at most five digits before the point
    // and two after it. The next lines show this: 123456 and 12345.678 leave the field empty,
    // while 12345.67 is kept.
    price.setText("123456"); // five digits before the point, two after
    assertEquals("", price.getText().toString());
    price.setText("12345.678");
    assertEquals("", price.getText().toString());
    price.setText("12345.67");
    // With a valid price the stage is complete; clearing the description below disables Publish
    // again.
    assertTrue(publish.isEnabled());
    ((TextView) v.findViewById(R.id.etDescription)).setText("");
    assertFalse(publish.isEnabled());
  }

  @Test
  public void aPublishThatFailsShowsWhyAndCanBeTriedAgain() throws Exception {
    AppHost host = openMarket(AHMED);
    View v = openCreate(host);
    chooseStage1(host, v, "Hargeisa", "Clothes", "Women");
    click(host, v.findViewById(R.id.btnNext));
    File dress = picture("dress", 0xffd81b60);
    clickItem(host, v.findViewById(R.id.rvImages), 0);
    pick(host, uri(dress));
    click(host, v.findViewById(R.id.btnNext));
    fillStage3(host, v, "35", "Summer dress", "Size M");
    // The picture's bytes are kept so the file can be written back before the retry.
    byte[] kept = Files.readAllBytes(dress.toPath());
    // The file is removed between choosing it and publishing, so the upload finds the picture
    // gone.
    assertTrue(dress.delete()); // the picture is gone from the device before the upload
    View upload = publish(host, v.findViewById(R.id.btnPublish), list(host));
    assertEquals("Some pictures were deleted from the device.", text(upload, R.id.tvMessageStatus));
    assertEquals(View.VISIBLE, upload.findViewById(R.id.btnTryAgain).getVisibility());
    // The failed publish leaves one publishing row with finished = 2; the retry reuses it.
    assertEquals(1, publishingRows(2)); // the operation is kept as failed, to be tried again
    assertNull(mine("adverts", "Summer dress"));

    Files.write(dress.toPath(), kept);
    // Restores the picture, then makes the server answer the advert/publish call with error 500
    // once, so the first retry fails on the server.
    StubServer.call("POST", "/stub/market/fault", "{\"path\":\"advert/publish\",\"errorCode\":500}");
    upload.findViewById(R.id.btnTryAgain).performClick();
    // Try again starts the publishing service again, which must be run by hand like the first
    // time.
    runServices(host);
    // The message shown is the text the stub server sent with its injected error.
    assertEquals("Injected failure", text(upload, R.id.tvMessageStatus)); // the server's word, and again a retry
    assertEquals(View.VISIBLE, upload.findViewById(R.id.btnTryAgain).getVisibility());
    upload.findViewById(R.id.btnTryAgain).performClick();
    runServices(host);
    assertEquals("Your advert was published.", text(upload, R.id.tvMessageStatus));
    assertEquals(View.GONE, upload.findViewById(R.id.btnTryAgain).getVisibility());
    assertNotNull(mine("adverts", "Summer dress"));
  }

  @Test
  public void aPictureTheServerRefusesAfterTheAdvertIsSavedIsReported() throws Exception {
    AppHost host = openMarket(AHMED);
    View v = openCreate(host);
    chooseStage1(host, v, "Hargeisa", "Electronics", "Phones");
    click(host, v.findViewById(R.id.btnNext));
    clickItem(host, v.findViewById(R.id.rvImages), 0);
    pick(host, uri(picture("front", 0xff212121)), uri(picture("back", 0xff757575)));
    click(host, v.findViewById(R.id.btnNext));
    fillStage3(host, v, "80", "Nokia 8", "Two pictures");
    // Only picture uploads fail; the advert itself still saves.
    StubServer.call("POST", "/stub/market/fault", "{\"path\":\"advert/image/upload\",\"errorCode\":500,\"status\":500}");
    View upload = publish(host, v.findViewById(R.id.btnPublish), list(host));
    assertEquals("The advert was saved, but some pictures were not uploaded.", text(upload, R.id.tvMessageStatus));
    // The advert is already on the server, so no retry is offered.
    assertEquals(View.GONE, upload.findViewById(R.id.btnTryAgain).getVisibility()); // trying again would make it twice
    // Only one of the two picked pictures reached the saved advert.
    assertEquals(1, mine("adverts", "Nokia 8").get("imageIdList").getAsString().split(",").length);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aPictureThatCannotBeDecodedIsNotLeftOutSilently() throws Exception {
    AppHost host = openMarket(AHMED);
    navigate(host, R.id.menu_my_market_home_my_requests);
    View v = openCreate(host);
    chooseStage1(host, v, "Berbera", "Cars", "Trucks");
    click(host, v.findViewById(R.id.btnNext));
    File damaged = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), "damaged.jpg");
    // 1,200,000 bytes, all zero as Java fills a new array, so the file has a size but no image to
    // decode.
    Files.write(damaged.toPath(), new byte[1_200_000]); // a large photo that lost its contents
    clickItem(host, v.findViewById(R.id.rvImages), 0);
    pick(host, uri(damaged));
    click(host, v.findViewById(R.id.btnNext));
    fillStage3(host, v, null, "Wanted: a tipper", "Any make");
    View upload = publish(host, v.findViewById(R.id.btnPublish), list(host));
    // The undecodable picture stops the whole save, with a retry offered, instead of the request
    // being saved without that picture.
    assertEquals("The advert was not saved. Please try again.", text(upload, R.id.tvMessageStatus));
    assertEquals(View.VISIBLE, upload.findViewById(R.id.btnTryAgain).getVisibility());
    assertNull(mine("buy/requests", "Wanted: a tipper"));
  }

  // ---- the user's steps ----

  /** Logs in and taps the dashboard's market tile; the splash gives way to the market home. */
  static AppHost openMarket(String mobile) throws Exception {
    // Tile 1 of the dashboard grid opens the market.
    AppHost host = AppHost.logIn(mobile);
    clickItem(host, host.current().findViewById(R.id.grid_recyclerView), 1);
    // A splash screen shows first, so settle is called up to five times until the market home is
    // current; settle's return value is checked here as the activity in front.
    for (int i = 0; i < 5 && !(host.settle() instanceof MyMarketHomeActivity); i++) { }
    assertTrue(host.current() instanceof MyMarketHomeActivity);
    return host;
  }

  static View openCreate(AppHost host) throws Exception {
    // The home's add button opens the create dialog as a child of the list fragment, tagged
    // "create-advert".
    click(host, host.current().findViewById(R.id.b_add));
    return ((DialogFragment) list(host).getChildFragmentManager().findFragmentByTag("create-advert")).requireView();
  }

  static void chooseStage1(AppHost host, View v, String location, String category, String subcategory) throws Exception {
    // A null location leaves the current location as it is, since a new location would clear the
    // category choice.
    if (location != null) {
      click(host, v.findViewById(R.id.tvLocationChooser));
      pickInDialog(host, location);
    }
    clickItem(host, v.findViewById(R.id.rvCategories), category);
    click(host, v.findViewById(R.id.tvSubcategory));
    pickInDialog(host, subcategory);
  }

  static void fillStage3(AppHost host, View v, String price, String title, String description) throws Exception {
    if (price != null) ((TextView) v.findViewById(R.id.etPrice)).setText(price);
    ((TextView) v.findViewById(R.id.etTitle)).setText(title);
    ((TextView) v.findViewById(R.id.etDescription)).setText(description);
    // Settle lets the field listeners update the buttons' enabled state before the caller checks
    // them.
    host.settle();
  }

  /** Publishes and runs the upload the app started; returns the uploading dialog's view. */
  static View publish(AppHost host, View button, Fragment dialogParent) throws Exception {
    click(host, button);
    // The publish click only starts a service; the upload runs and the dialog's message updates
    // only once runServices runs it.
    runServices(host);
    return ((DialogFragment) dialogParent.getChildFragmentManager().findFragmentByTag("publishing")).requireView();
  }

  /** Picks a screen in the home's navigation sheet (the bottom bar's menu button). */
  static void navigate(AppHost host, int itemId) throws Exception {
    NavigationView nav = openSheet(host).requireView().findViewById(R.id.dialog_home_navigation);
    // The sheet's navigation menu is driven through performIdentifierAction, as a tap on the item
    // would be.
    nav.getMenu().performIdentifierAction(itemId, 0);
    host.settle();
  }

  static DialogFragment openSheet(AppHost host) throws Exception {
    ViewGroup bar = home(host).requireView().findViewById(R.id.frg_my_market_home_app_bar);
    // Clicks every ImageButton in the home's app bar; the sheet tagged "nav_bar" appears as a
    // child of the home fragment.
    for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
    host.settle();
    return (DialogFragment) home(host).getChildFragmentManager().findFragmentByTag("nav_bar");
  }

  /** Opens the list row showing this title: the advert screen. */
  static Activity open(AppHost host, String title) throws Exception {
    click(host, row(rows(host), title));
    return host.current();
  }

  /** The other app (the file chooser) answers the last request with these pictures. */
  static void pick(AppHost host, Uri... uris) throws Exception {
    Intent data = new Intent();
    // A single picture comes back as the intent's data Uri; several come back as ClipData items,
    // first Uri first.
    if (uris.length == 1) {
      data.setData(uris[0]);
    } else {
      ClipData clip = ClipData.newRawUri("", uris[0]);
      for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
      data.setClipData(clip);
    }
    // The chooser request the app sent last is answered; the assert fails the test if that request
    // was not a chooser.
    Intent request = host.foreignIntents().get(host.foreignIntents().size() - 1);
    assertEquals(Intent.ACTION_CHOOSER, request.getAction());
    // The result goes to the current activity, which passes it on to the fragment that asked.
    shadowOf(host.current()).receiveResult(request, Activity.RESULT_OK, data);
    host.settle();
  }

  /** A small PNG in the app's pictures dir, as a camera or the gallery leaves one. */
  static File picture(String name, int color) throws Exception {
    File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), name + ".png");
    // An 8 × 8 bitmap filled with one colour, saved as PNG at quality 100, so every colour gives a
    // different file.
    Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    try (FileOutputStream out = new FileOutputStream(f)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return f;
  }

  /**
   * The Uri a file manager answers with. (Not the app's FileProvider: its roots are cached in a static field that
   * outlives a test's files dir.)
   */
  static Uri uri(File f) {
    return Uri.fromFile(f);
  }

  /**
   * Android's part: runs each service the app started (the started command; an IntentService works on), with the
   * intent as it arrives across processes, a copy through a Parcel.
   */
  static void runServices(AppHost host) throws Exception {
    Intent next;
    // Runs services one at a time until none is left, including services that the run service
    // starts itself.
    while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      @SuppressWarnings("unchecked")
      Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
      // The intent goes through a Parcel and back, so its extras are delivered in marshalled form
      // and the service unparcels them the way it would on a device.
      Parcel parcel = Parcel.obtain();
      next.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      Intent copy = Intent.CREATOR.createFromParcel(parcel);
      parcel.recycle();
      // The extras need the service's class loader to unparcel the app's own Parcelable types.
      copy.setExtrasClassLoader(cls.getClassLoader());
      // Flags 0 and start id 1, as for the first start of a service; settle runs the UI work the
      // service posted.
      Robolectric.buildService(cls, copy).create().startCommand(0, 1);
      host.settle();
    }
    host.settle();
  }

  // ---- views ----

  static void click(AppHost host, View v) throws Exception {
    // A disabled view fails the test instead of swallowing the click.
    assertTrue(v.isEnabled());
    v.performClick();
    host.settle();
  }

  static RecyclerView laidOut(RecyclerView list) {
    // An exact 1080 × 4000 size lets the list lay out enough rows for the helpers that read every
    // child.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    return list;
  }

  static void clickItem(AppHost host, RecyclerView list, int position) throws Exception {
    // The holder exists only for a laid-out position, so the list is laid out first.
    laidOut(list).findViewHolderForAdapterPosition(position).itemView.performClick();
    host.settle();
  }

  static void clickItem(AppHost host, RecyclerView list, String text) throws Exception {
    click(host, row(list, text));
  }

  /** Picks the row showing name in the latest list dialog. */
  static void pickInDialog(AppHost host, String name) throws Exception {
    // The dialog's list has id R.id.list; the row is found by the text it shows.
    click(host, row(ShadowDialog.getLatestDialog().findViewById(R.id.list), name));
  }

  static View row(RecyclerView list, String text) {
    laidOut(list);
    // Matches a substring of the row's joined texts, e.g. "was approved" finds a notification row;
    // returns the first match, or null if no row on screen shows it.
    for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
    return null;
  }

  static String texts(View v) {
    // Each text ends with "|", and child groups are walked depth first, so a row's texts read in
    // layout order.
    if (v instanceof TextView) return ((TextView) v).getText() + "|";
    StringBuilder s = new StringBuilder();
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
    return s.toString();
  }

  static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static Fragment home(AppHost host) {
    return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.act_main_root);
  }

  /** The screen in the home's frame (a list, my messages, notifications, the profile). */
  static Fragment list(AppHost host) {
    return home(host).getChildFragmentManager().findFragmentById(R.id.fragment_frame_layout);
  }

  static RecyclerView rows(AppHost host) {
    return list(host).requireView().findViewById(R.id.frg_base_market_pagination_dashboard_list);
  }

  /** The fragment of a screen opened on its own (advert, edit, chat). */
  static Fragment top(AppHost host) {
    return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.act_base_content);
  }

  // ---- what the server now holds, asked as the logged-in user ----

  static int publishingRows(Integer finished) {
    // Queries the app's operation provider for rows with the key "publishing"; a non-null finished
    // adds "AND finished=" plus that value to the selection.
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
        Uri.parse("content://com.zalvania.mymarket.operation.zendara/longoperation"), null,
        "operationKey=?" + (finished == null ? "" : " AND finished=" + finished), new String[] {"publishing"}, null)) {
      return c.getCount();
    }
  }

  static JsonObject mine(String list, String title) throws Exception {
    // Asks for one page of up to 50 of the user's items and returns the first with this exact
    // title, or null.
    JsonArray items = market(list, "{\"pageSize\":50}").getAsJsonObject("data").getAsJsonArray("items");
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getAsJsonObject().get("title").getAsString().equals(title)) return items.get(i).getAsJsonObject();
    }
    return null;
  }

  static JsonObject details(String type, int id) throws Exception {
    // Any type but "advert" is read as a buy request.
    return market(type.equals("advert") ? "advert/details" : "buy/request/details", "{\"id\":" + id + "}").getAsJsonObject("data");
  }

  static JsonObject market(String path, String json) throws Exception {
    Request.Builder r = authorized("https://market-api.example/api/v1/web/api/market/" + path);
    // The request body is posted as application/json, and the whole response is parsed as one JSON
    // object.
    try (Response res = new OkHttpClient().newCall(r.post(RequestBody.create(json, MediaType.get("application/json"))).build()).execute()) {
      return JsonParser.parseString(res.body().string()).getAsJsonObject();
    }
  }

  static byte[] image(String type, int id) throws Exception {
    // Images come from the market host and the JSON calls from the market-api host; both need the
    // same bearer token.
    Request.Builder r = authorized("https://market.example/api/v1/web/api/market/" + type + "/image/load/" + id);
    try (Response res = new OkHttpClient().newCall(r.build()).execute()) {
      return res.body().bytes();
    }
  }

  static Request.Builder authorized(String url) {
    // The access token is the one stored when AppHost logged in, so calls are made as that user.
    return new Request.Builder().url(url)
        .header("Authorization", "Bearer " + LoginDataStore.Companion.getLoginInfo(RuntimeEnvironment.getApplication()).getAccessToken());
  }
}
