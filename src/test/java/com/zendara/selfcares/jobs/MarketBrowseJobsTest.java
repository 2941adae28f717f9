/*
 * Drives the market screens end to end under Robolectric, the way a user would. Each test resets
 * the stub server, logs in through AppHost, taps the market tile on the dashboard and then clicks
 * views and asserts on what they show. Helpers walk the fragment tree to read the current screen:
 * the home fragment, the screen in its frame, and the paged list's adapter. Every action is
 * followed by settling the host, so loads and navigation finish before the next check. Server data
 * is seeded with publish before the tile is tapped, or spoiled for a single call with fault. The
 * host field is set by the opening helpers, and most other helpers read it, so one of those must
 * run first.
 */
package com.zendara.selfcares.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.jallania.corelib.ActivityFragmentJongler;
import com.zalvania.mymarket.R;
import com.zalvania.mymarket.ui.adverts.AdvertListFragment;
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel;
import com.zalvania.mymarket.ui.chat.ChatFragment;
import com.zalvania.mymarket.ui.home.MyMarketHomeActivity;
import com.zalvania.mymarket.ui.home.MyMarketHomeFragment;
import com.zalvania.mymarket.ui.viewadvert.PicturesFragment;
import com.zalvania.mymarket.ui.viewadvert.ViewAdvertFragment;
import com.zalvania.mymarket.ui.viewadvert.adapter.SliderImageDataAdapter;
import com.zendara.selfcares.host.AppHost;
import com.zendara.selfcares.host.StubServer;
import com.zendara.selfcares.util.LoginDataStore;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ss.com.bannerslider.Slider;

/** The market's advert list, filters, sort, search, an advert with its pictures, favourites, buy requests. */
@RunWith(RobolectricTestRunner.class)
public class MarketBrowseJobsTest {
  /**
   * Set by openMarket, openMarketAsNewcomer or a test's own login, and null before that; every
   * view lookup goes through its current activity.
   */
  private AppHost host;

  @Before
  public void seed() throws Exception {
    // Clears the stub server before each test, so adverts published or faults queued by one test
    // do not reach the next.
    StubServer.reset();
  }

  /** Logs in, taps the dashboard's market tile and waits past the splash for the home's first page. */
  private void openMarket(String mobile, Runnable beforeTile) throws Exception {
    host = AppHost.logIn(mobile);
    // Runs after login but before the tile tap, so adverts published here are already on the
    // server when the home asks for its first page.
    if (beforeTile != null) beforeTile.run();
    RecyclerView grid = host.current().findViewById(com.zendara.selfcares.R.id.grid_recyclerView);
    click(grid, 1);
    // Done when the list is up and either holds items or shows the location page. A user without a
    // location gets an empty list, so waiting only for items would never end.
    until(() -> host.current() instanceof MyMarketHomeActivity && list().getView() != null
        && (items().size() > 0 || list().getView().findViewById(R.id.fl_location_page).getVisibility() == View.VISIBLE));
  }

  /** Settles until the condition holds; a screen still being built counts as not yet. */
  private void until(java.util.function.BooleanSupplier done) throws Exception {
    // Exceptions are swallowed inside the condition: a failing cast in list() or a view not found
    // yet while fragments are swapped counts as false, and settling goes on instead of the test
    // failing.
    host.settleUntil(() -> {
      try {
        return done.getAsBoolean();
      } catch (RuntimeException e) {
        return false;
      }
    });
  }

  private void openMarket() throws Exception {
    // The default user, who already has a market profile and a location, with nothing published
    // beforehand.
    openMarket("0631234567", null);
  }

  private MyMarketHomeFragment home() {
    // Valid only while the current activity is the market home; on any other activity the cast or
    // the lookup fails.
    return (MyMarketHomeFragment) ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.act_main_root);
  }

  private Fragment shown() {
    // The frame holds whichever screen the home's menu picked: the advert list, messages,
    // notifications or profile.
    return home().getChildFragmentManager().findFragmentById(R.id.fragment_frame_layout);
  }

  private AdvertListFragment list() {
    // Throws ClassCastException when another screen is in the frame; until treats that as not
    // ready yet.
    return (AdvertListFragment) shown();
  }

  private RecyclerView rv() {
    return list().getView().findViewById(R.id.frg_base_market_pagination_dashboard_list);
  }

  private List<AdvertModel> items() {
    // Reads the adapter's current paged list rather than the bound rows, so rows scrolled off
    // screen count too; no adapter or no list yet gives an empty list.
    PagedListAdapter<?, ?> a = (PagedListAdapter<?, ?>) rv().getAdapter();
    List<AdvertModel> out = new ArrayList<>();
    if (a != null && a.getCurrentList() != null) for (Object o : a.getCurrentList()) out.add((AdvertModel) o);
    return out;
  }

  private List<String> titles() {
    List<String> out = new ArrayList<>();
    for (AdvertModel m : items()) out.add(m.getTitle());
    return out;
  }

  private static void layout(View v) {
    // Measures and lays out at an exact 1080 by 1920, so the RecyclerView binds rows for its
    // current scroll position without waiting for a frame.
    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    v.layout(0, 0, 1080, 1920);
  }

  /** Lays the list out, scrolls to the row and gives its view. */
  private static View row(RecyclerView list, int position) {
    // The first layout gives the list its size so the scroll can take effect, and the second binds
    // the rows at the new position. Binding row 19 near the end of a 20-row page is how the tests
    // make the paged list ask for the next page.
    layout(list);
    list.scrollToPosition(position);
    layout(list);
    // Throws NullPointerException if the position is not bound after the second layout, for
    // example because it is beyond the loaded items.
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private static void click(RecyclerView list, int position) {
    row(list, position).performClick();
  }

  /** Taps the row of the list that shows the text, as a user does (a disabled row takes no tap). */
  private void tap(RecyclerView list, String text) throws Exception {
    until(() -> find(list, text) != null);
    View row = find(list, text);
    // performClick still runs a disabled view's listener, so this assertion keeps the tap to what
    // a real user could do.
    assertTrue(text + " is enabled", row.isEnabled());
    row.performClick();
    host.settle();
  }

  private static View find(RecyclerView list, String text) {
    layout(list);
    // Only rows currently laid out within the 1080 by 1920 window are searched, so a row scrolled
    // out of view is not found.
    for (int i = 0; i < list.getChildCount(); i++) if (has(list.getChildAt(i), text)) return list.getChildAt(i);
    return null;
  }

  private static boolean has(View v, String text) {
    // Compares whole texts, not substrings, and searches depth first through nested view groups.
    if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
    return false;
  }

  /** Picks the text in the list of the paged dialog that is showing. */
  private void pick(String text) throws Exception {
    // Taps inside the list of the most recently shown dialog, so it must be called right after the
    // chooser that opened that dialog.
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.list), text);
  }

  private void menu(Toolbar bar, int id) throws Exception {
    // Runs the menu item's action as if it had been tapped, without opening any overflow menu.
    bar.getMenu().performIdentifierAction(id, 0);
    host.settle();
  }

  /** Opens the filter sheet from the bottom bar; its filters screen. */
  private View filters() throws Exception {
    // The sheet fragment is found by its tag in the home's child manager and the filters screen
    // inside it. The returned view is kept by callers across several picks, which all change the
    // same screen until apply.
    menu(home().getView().findViewById(R.id.frg_my_market_home_app_bar), R.id.menu_my_market_home_bottom_filters);
    Fragment sheet = home().getChildFragmentManager().findFragmentByTag("filters");
    return sheet.getChildFragmentManager().findFragmentById(R.id.frg_dialog_filters_bottom_sheet_root).getView();
  }

  private void apply(View filters) throws Exception {
    // Applies the filters first and then closes the sheet; the settle afterwards lets the list
    // reload with the new filters.
    filters.findViewById(R.id.frg_filters_apply).performClick();
    ((Fragment) home().getChildFragmentManager().findFragmentByTag("filters")).getView().findViewById(R.id.action_close).performClick();
    host.settle();
  }

  /** Opens the home's menu sheet from the bottom bar's navigation button and picks the entry. */
  private void nav(int id) throws Exception {
    ViewGroup bar = home().getView().findViewById(R.id.frg_my_market_home_app_bar);
    // Clicks every ImageButton that is a direct child of the bar. The toolbar's navigation button
    // is such a child, and it opens the sheet tagged "nav_bar".
    for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
    host.settle();
    View sheet = home().getChildFragmentManager().findFragmentByTag("nav_bar").getView();
    // The profile header is a plain view in the sheet, not a menu item, so it is clicked directly;
    // every other id is run as an entry of the navigation view's menu.
    if (id == R.id.dialog_home_header) sheet.findViewById(id).performClick();
    else ((NavigationView) sheet.findViewById(R.id.dialog_home_navigation)).getMenu().performIdentifierAction(id, 0);
    host.settle();
  }

  private RecyclerView chips() {
    return list().getView().findViewById(R.id.rv_filters);
  }

  private <T extends Fragment> T top(Class<T> type) {
    // Advert, pictures and chat screens open in their own activity with the fragment in
    // act_base_content; type.cast throws on any other fragment, while top(Fragment.class) never
    // does.
    Fragment f = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.act_base_content);
    return type.cast(f);
  }

  private String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** A call to the market server as the logged-in user (another device of the same user). */
  private String marketCall(String path, String json) throws Exception {
    // Uses the token stored at login, so the server treats the call as coming from the user who is
    // logged in on the device.
    String token = LoginDataStore.Companion.getLoginInfo(host.current()).getAccessToken();
    HttpURLConnection c = (HttpURLConnection) new URL("http://market-api.example/api/v1/web/api/market/" + path).openConnection();
    c.setRequestMethod("POST");
    c.setRequestProperty("Authorization", "Bearer " + token);
    c.setRequestProperty("Content-Type", "application/json");
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream()) { out.write(json.getBytes(StandardCharsets.UTF_8)); }
    // getInputStream throws on an error status, so a refused call surfaces as an exception rather
    // than a body.
    try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
  }

  private void publish(String title, int subcategory, int price) {
    try {
      // The title goes into the JSON unescaped, so it must not contain a quote or backslash; the
      // text, subcategory and image are the same for every advert published here.
      marketCall("advert/publish", "{\"title\":\"" + title + "\",\"text\":\"t\",\"price\":" + price + ",\"subcategoryId\":" + subcategory
          + ",\"image\":\"aW1n\"}");
    } catch (Exception e) {
      // Wraps checked exceptions so publish can run inside the Runnable given to openMarket.
      throw new IllegalStateException(e);
    }
  }

  private Intent foreign(String action) {
    // Gives the first recorded outside intent with the action; if none matches, the failure lists
    // every intent that was recorded.
    for (Intent i : host.foreignIntents()) if (action.equals(i.getAction())) return i;
    throw new AssertionError("no " + action + " in " + host.foreignIntents());
  }

  /** The URL of a slide of the screen's slider adapter. */
  private static String slide(Fragment screen, int i) throws Exception {
    // Reads the private adapter field by reflection, so renaming that field breaks this helper.
    java.lang.reflect.Field f = screen.getClass().getDeclaredField("mSliderImageAdapter");
    f.setAccessible(true);
    return ((SliderImageDataAdapter) f.get(screen)).getItem(i);
  }

  @Test
  public void homeListPagesAsTheUserScrolls() throws Exception {
    // Twenty phones priced 10 to 200 are published before the home loads, on top of the three
    // seeded adverts.
    openMarket("0631234567", () -> { for (int i = 1; i <= 20; i++) publish("Phone " + i, 201, i * 10); });
    // Binding row 19, the last row of the first page of 20, makes the list load the next page.
    row(rv(), 19);
    // 20 published plus 3 seeded gives 23 once the second page has arrived.
    until(() -> items().size() == 23);
    assertEquals(23, items().size());
    // The published phones fill the first page, and the seeded adverts follow at positions 20 to
    // 22.
    assertEquals(List.of("Samsung Galaxy A14", "Toyota Vitz 2012", "Two-room flat for rent"), titles().subList(20, 23));
    // Row 20 is the first seeded advert, and its price is shown with a dollar sign.
    assertEquals("$160", text(row(rv(), 20), R.id.item_advert_price));
  }

  @Test
  public void viewAnAdvertWithItsPictures() throws Exception {
    openMarket();
    // Found by title, because the row order is whatever the server returns.
    int toyota = titles().indexOf("Toyota Vitz 2012");
    click(rv(), toyota);
    // An advert opens in a separate ActivityFragmentJongler activity, not inside the home.
    until(() -> host.current() instanceof ActivityFragmentJongler);
    ViewAdvertFragment view = top(ViewAdvertFragment.class);
    View v = view.getView();
    assertEquals("Toyota Vitz 2012", text(v, R.id.frg_view_advert_title));
    assertEquals("$4500", text(v, R.id.frg_view_advert_price));
    assertEquals(View.VISIBLE, v.findViewById(R.id.frg_view_advert_negotiable).getVisibility());
    assertEquals("Yusuf", text(v, R.id.frg_view_advert_name));
    assertEquals("Berbera", text(v, R.id.frg_view_advert_location));
    assertEquals("26 days left", text(v, R.id.frg_view_advert_days_left));
    Slider slider = v.findViewById(R.id.frg_view_advert_banner);
    RecyclerView slides = (RecyclerView) slider.getChildAt(0);
    // The car advert has two pictures, and the second slide's URL points at the market's image
    // loader.
    assertEquals(2, slides.getAdapter().getItemCount());
    assertTrue(slide(view, 1).startsWith("https://market.example/api/v1/web/api/market/advert/image/load/"));

    // Tapping slide 1 opens the pictures screen on that same slide.
    click(slides, 1);
    until(() -> top(Fragment.class) instanceof PicturesFragment);
    View pictures = top(PicturesFragment.class).getView();
    Slider big = pictures.findViewById(R.id.frg_view_advert_banner);
    assertEquals(1, big.getSelectedSlidePosition());
    // Going back from slide 1 reaches slide 0, the first slide, where the previous button is
    // disabled.
    pictures.findViewById(R.id.ib_prev).performClick();
    assertEquals(0, big.getSelectedSlidePosition());
    assertTrue(!pictures.findViewById(R.id.ib_prev).isEnabled());
    host.current().onBackPressed();
    host.settle();

    v = top(ViewAdvertFragment.class).getView();
    // Share and call both leave the app; the host records these outside intents instead of
    // starting them.
    v.findViewById(R.id.ib_share).performClick();
    v.findViewById(R.id.frg_view_advert_action_call).performClick();
    host.settle();
    Intent share = foreign(Intent.ACTION_SEND), dial = foreign(Intent.ACTION_DIAL);
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Toyota Vitz 2012\nPrice: $4500"));
    // The call button dials the seller's number, taken from the advert.
    assertEquals("tel:0632223333", dial.getDataString());
    // The messages button opens a chat with the seller.
    v.findViewById(R.id.ib_messages).performClick();
    until(() -> top(Fragment.class) instanceof ChatFragment);
    assertTrue(top(Fragment.class) instanceof ChatFragment);
  }

  @Test
  public void filterByTheCategoryStrip() throws Exception {
    openMarket();
    // Before any filter, the list holds the three seeded adverts.
    assertEquals(List.of("Samsung Galaxy A14", "Toyota Vitz 2012", "Two-room flat for rent"), titles());
    RecyclerView strip = list().getView().findViewById(R.id.rv_categories);
    tap(strip, "Cars");
    // The profile's location (Hargeisa) became the list's location: no cars there.
    assertEquals(List.of(), titles());
    assertEquals(View.VISIBLE, list().getView().findViewById(R.id.frg_base_market_pagination_dashboard_empty_container).getVisibility());
    // The chip for the profile's location is present but disabled, so this location cannot be
    // removed from the list.
    assertTrue(find(chips(), "Hargeisa") != null && !find(chips(), "Hargeisa").isEnabled());
    // Switching the strip to another category keeps the same location, and that location does have
    // a house advert.
    tap(strip, "Houses");
    assertEquals(List.of("Two-room flat for rent"), titles());
  }

  @Test
  public void filterSheetCascadesLocationCategorySubcategoryAndSorts() throws Exception {
    openMarket();
    View f = filters();
    // The location chooser starts on the profile's location.
    assertEquals("Hargeisa", text(f, R.id.frg_filters_locations_chooser));
    f.findViewById(R.id.frg_filters_locations_chooser).performClick();
    pick("Berbera");
    ((Spinner) f.findViewById(R.id.frg_filters_sort_by_chooser)).setSelection(3);
    apply(f);
    until(() -> titles().equals(List.of("Toyota Vitz 2012", "Samsung Galaxy A14")));
    assertEquals(List.of("Toyota Vitz 2012", "Samsung Galaxy A14"), titles());
    f = filters();
    f.findViewById(R.id.frg_filters_category_chooser).performClick();
    pick("Cars");
    // The subcategory chooser is enabled only once a category has been picked.
    assertTrue(f.findViewById(R.id.frg_filters_subcategory_chooser).isEnabled());
    f.findViewById(R.id.frg_filters_subcategory_chooser).performClick();
    pick("Sedans");
    apply(f);
    until(() -> titles().size() == 1);
    assertEquals(List.of("Toyota Vitz 2012"), titles());
    // A location picked in the sheet is the user's: its chip removes it.
    tap(chips(), "Berbera");
    // Removing the location chip leaves the category and subcategory filters, so only the car
    // remains.
    assertEquals(List.of("Toyota Vitz 2012"), titles());
  }

  @Test
  public void laterPagesKeepTheFiltersAndTheSort() throws Exception {
    openMarket("0631234567", () -> {
      // A shirt under another subcategory, plus 21 phones under subcategory 201 priced 10 to 210.
      publish("Shirt", 401, 5);
      for (int i = 1; i <= 21; i++) publish("Phone " + i, 201, i * 10);
    });
    View f = filters();
    f.findViewById(R.id.frg_filters_category_chooser).performClick();
    pick("Electronics");
    ((Spinner) f.findViewById(R.id.frg_filters_sort_by_chooser)).setSelection(2);
    apply(f);
    until(() -> "Phone 1".equals(titles().get(0)));
    row(rv(), 19);
    // 21 rows and no shirt show that the second page was asked for with the same category and sort
    // as the first.
    until(() -> items().size() == 21);
    // Phone 1 to Phone 21 in order, each at index i, across both pages.
    for (int i = 0; i < 21; i++) assertEquals("Phone " + (i + 1), titles().get(i));
  }

  @Test
  public void searchFromTheToolbar() throws Exception {
    openMarket();
    menu(home().getView().findViewById(R.id.toolbar), R.id.action_search);
    TextView field = host.current().findViewById(R.id.frg_search_search);
    field.setText("flat");
    // Typing filters the list and adds a chip showing the search text.
    until(() -> titles().equals(List.of("Two-room flat for rent")) && find(chips(), "flat") != null);
    assertEquals(List.of("Two-room flat for rent"), titles());
    field.setText("toyota");
    until(() -> titles().isEmpty());
    assertEquals(List.of(), titles());
    field.setText("");
    until(() -> titles().size() == 1);
    // Once the field is cleared, the old search text no longer appears as a chip.
    assertEquals(null, find(chips(), "toyota"));
  }

  @Test
  public void favouriteAndUnfavourite() throws Exception {
    openMarket();
    click(rv(), titles().indexOf("Toyota Vitz 2012"));
    until(() -> host.current() instanceof ActivityFragmentJongler);
    // Marks the car advert as a favourite from its own screen.
    top(ViewAdvertFragment.class).getView().findViewById(R.id.ib_favorite).performClick();
    host.settle();
    // Looking at the pictures on the way keeps the advert screen's answer that something changed.
    Activity advert = host.current();
    click((RecyclerView) ((Slider) advert.findViewById(R.id.frg_view_advert_banner)).getChildAt(0), 0);
    until(() -> top(Fragment.class) instanceof PicturesFragment);
    Activity pictures = host.current();
    pictures.onBackPressed();
    // The host hands the pictures screen's result back to the advert screen, which must still
    // report RESULT_OK afterwards.
    host.returnResult(pictures);
    assertEquals(Activity.RESULT_OK, shadowOf(advert).getResultCode());
    host.current().onBackPressed();
    host.settle();
    // The car is in Berbera and the profile's location is not, so the list must switch location
    // before the car's row can be seen.
    View f = filters();
    f.findViewById(R.id.frg_filters_locations_chooser).performClick();
    pick("Berbera");
    apply(f);
    until(() -> titles().size() == 2);
    // A favourite row's heart is tinted with the favourite colour in SRC_IN mode.
    assertEquals(new PorterDuffColorFilter(host.current().getColor(R.color.favourite), PorterDuff.Mode.SRC_IN),
        ((ImageView) row(rv(), titles().indexOf("Toyota Vitz 2012")).findViewById(R.id.ib_favorite)).getColorFilter());
    nav(R.id.menu_my_market_home_my_favorites);
    until(() -> titles().equals(List.of("Toyota Vitz 2012")));
    assertEquals(List.of("Toyota Vitz 2012"), titles());
    // The favourites list is the advert list opened with BUNDLE_MODE 3.
    assertEquals(3, list().getArguments().getInt("BUNDLE_MODE"));
    // Tapping the heart in the favourites list removes the favourite, and with it the row.
    row(rv(), 0).findViewById(R.id.ib_favorite).performClick();
    until(() -> titles().isEmpty());
    assertEquals(List.of(), titles());
  }

  @Test
  public void buyRequestsAndTheDaysLeftBadge() throws Exception {
    openMarket();
    nav(R.id.menu_my_market_home_all_buy_requests);
    until(() -> titles().size() == 3);
    // The three buy requests that all users can see.
    assertEquals(List.of("Looking for a used pickup", "Need a 2nd-hand laptop", "Looking for a plot to buy"), titles());
    // Buy request rows hide the price and have no favourite button at all.
    assertEquals(View.GONE, row(rv(), 0).findViewById(R.id.item_advert_price).getVisibility());
    assertEquals(null, row(rv(), 0).findViewById(R.id.ib_favorite));
    click(rv(), 2);
    until(() -> host.current() instanceof ActivityFragmentJongler);
    View v = top(ViewAdvertFragment.class).getView();
    assertEquals("Looking for a plot to buy", text(v, R.id.frg_view_advert_title));
    // This request expires in 2 days, and its badge text differs from the "days left" wording used
    // elsewhere.
    assertEquals("Expires in 2 days", text(v, R.id.frg_view_advert_days_left));
    // A buy request cannot be marked as a favourite, so the advert screen hides the button.
    assertEquals(View.GONE, v.findViewById(R.id.ib_favorite).getVisibility());
    host.current().onBackPressed();
    host.settle();
    nav(R.id.menu_my_market_home_my_requests);
    until(() -> titles().size() == 1);
    assertEquals(List.of("Looking for a used pickup"), titles());
    click(rv(), 0);
    until(() -> host.current() instanceof ActivityFragmentJongler);
    v = top(ViewAdvertFragment.class).getView();
    assertEquals("27 days left", text(v, R.id.frg_view_advert_days_left));
    // The user's own request shows the edit button.
    assertEquals(View.VISIBLE, v.findViewById(R.id.ib_edit).getVisibility());
  }

  @Test
  public void homeNavigation() throws Exception {
    openMarket();
    nav(R.id.menu_my_market_home_my_adverts);
    until(() -> titles().size() == 2);
    assertEquals(List.of("Lenovo ThinkPad T480", "Two-room flat for rent"), titles());
    // The first row of the user's own adverts is drawn at half opacity, the look of a pending
    // advert.
    assertEquals(0.5f, ((ViewGroup) row(rv(), 0)).getChildAt(0).getAlpha(), 0);
    click(rv(), 0);
    until(() -> host.current() instanceof ActivityFragmentJongler);
    // A pending advert has no days-left badge.
    assertEquals(View.GONE, top(ViewAdvertFragment.class).getView().findViewById(R.id.ll_advert_days_left).getVisibility());
    host.current().onBackPressed();
    host.settle();
    nav(R.id.menu_my_market_home_my_messages);
    assertTrue(shown() instanceof com.zalvania.mymarket.ui.mymessage.MyMessageFragment);
    nav(R.id.menu_my_market_home_notification);
    assertTrue(shown() instanceof com.zalvania.mymarket.ui.notifications.NotificationsFragment);
    nav(R.id.dialog_home_header);
    assertTrue(shown() instanceof com.zalvania.mymarket.ui.profile.ProfileFragment);
    host.current().onBackPressed();
    until(() -> titles().size() > 0);
    // Back from the profile returns to the list in BUNDLE_MODE 1, the mode of the home's first
    // list.
    assertEquals(1, list().getArguments().getInt("BUNDLE_MODE"));
    nav(R.id.menu_my_market_home_back_to_selretia);
    // Leaving the market lands on the app's main activity.
    assertEquals(com.zendara.selfcares.activity.MainActivity.class, host.current().getClass());
  }

  /** A subscriber who never used the market: subscribes at the gate, then has no market profile. */
  private void openMarketAsNewcomer() throws Exception {
    // A second user, who has not subscribed to the market yet.
    host = AppHost.logIn("0637654321");
    click(host.current().findViewById(com.zendara.selfcares.R.id.grid_recyclerView), 1);
    host.settle();
    // The tile opens a subscription dialog first, and its subscribe button leads on into the
    // market.
    ShadowDialog.getLatestDialog().findViewById(com.zendara.selfcares.R.id.sub_btn).performClick();
    // Waits only for the location page, because this user has no location and so gets no adverts.
    until(() -> host.current() instanceof MyMarketHomeActivity && list().getView() != null
        && list().getView().findViewById(R.id.fl_location_page).getVisibility() == View.VISIBLE);
  }

  @Test
  public void newcomerSetsALocationFirst() throws Exception {
    openMarketAsNewcomer();
    assertEquals(View.VISIBLE, list().getView().findViewById(R.id.fl_location_page).getVisibility());
    // The bottom bar stays hidden until a location is set.
    assertEquals(View.GONE, home().getView().findViewById(R.id.frg_my_market_home_app_bar).getVisibility());
    list().getView().findViewById(R.id.fl_location_selector).performClick();
    host.settle();
    // The location picker lists places in its own rv_list, not the list used by the filter
    // choosers.
    tap(((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rv_list), "Burao");
    assertEquals("Burao", text(list().getView(), R.id.tv_location_selector_name));
    list().getView().findViewById(R.id.b_start).performClick();
    // Starting saves the location, which then shows as a chip on the list.
    until(() -> find(chips(), "Burao") != null);
    assertEquals(View.VISIBLE, home().getView().findViewById(R.id.frg_my_market_home_app_bar).getVisibility());
    // There are no adverts in Burao, so the list is empty.
    assertEquals(List.of(), titles());
    // Buy requests and, after that, all adverts each show three rows once the user is in.
    nav(R.id.menu_my_market_home_all_buy_requests);
    until(() -> titles().size() == 3);
    nav(R.id.menu_my_market_home_all_adverts);
    until(() -> titles().size() == 3);
  }

  @Test
  public void categoriesRefusedForWantOfALocationOpenTheLocationSheet() throws Exception {
    openMarketAsNewcomer();
    // Start without a location: the server refuses to save the profile.
    list().getView().findViewById(R.id.b_start).performClick();
    // The server refuses the profile, so the newcomer stays without a saved location.
    host.settle();
    View f = filters();
    f.findViewById(R.id.frg_filters_locations_chooser).performClick();
    pick("Burao");
    // The categories of Burao answer 201: the location sheet opens.
    until(() -> ShadowDialog.getLatestDialog() instanceof com.zalvania.mymarket.filter.dialogwrapper.SheetLocationsDialog);
    android.app.Dialog sheet = ShadowDialog.getLatestDialog();
    assertTrue(sheet instanceof com.zalvania.mymarket.filter.dialogwrapper.SheetLocationsDialog && sheet.isShowing());
    // No categories were loaded, so the subcategory chooser stays disabled.
    assertTrue(!f.findViewById(R.id.frg_filters_subcategory_chooser).isEnabled());
  }

  private static void fault(String path, int errorCode) {
    // Status 200 sends the error inside a successful HTTP answer.
    fault(path, errorCode, 200);
  }

  /** The next market call to the path answers with the error, under that HTTP status. */
  private static void fault(String path, int errorCode, int status) {
    try {
      // Queues the fault on the stub server, which applies it to the next call to that path only.
      StubServer.call("POST", "/stub/market/fault", "{\"path\":\"" + path + "\",\"errorCode\":" + errorCode + ",\"status\":" + status + "}");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private void confirmUnsubscribe() throws Exception {
    // Unsubscribing is asked for from the home's menu and then confirmed in the alert dialog's
    // positive button.
    nav(R.id.menu_my_market_home_unsubscribe);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  @Test
  public void anUnsubscribeThatFailsOrOutlivesTheScreenEndsQuietly() throws Exception {
    openMarket();
    // Makes the next call to the offer path fail with an HTTP 500 as well as error code 500.
    fault("offer", 500, 500);
    confirmUnsubscribe();
    host.settle();
    // The offer's name is refused: the user is told and the wait dialog closes.
    assertEquals("Something Went Wrong!", ShadowToast.getTextOfLatestToast());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertTrue(host.current() instanceof MyMarketHomeActivity);
    // The device turns before the server answers: the answer finds no screen and the new one stays.
    confirmUnsubscribe();
    // Runs only the tasks already queued, so the screen is recreated while the second unsubscribe
    // call is still out.
    shadowOf(Looper.getMainLooper()).idle();
    host.recreate();
    host.settle();
    assertTrue(host.current() instanceof MyMarketHomeActivity);
  }

  /** Taps the market tile (the market answers the home's first page with the error) and turns the device. */
  private void failFirstPageThenTurn(int errorCode) throws Exception {
    // The error comes inside a successful HTTP answer to the home's first page.
    fault("adverts/all", errorCode);
    click(host.current().findViewById(com.zendara.selfcares.R.id.grid_recyclerView), 1);
    until(() -> host.current() instanceof MyMarketHomeActivity && list().getView() != null);
    host.settle();
    // The failed first page leaves the list empty.
    assertEquals(List.of(), titles());
    host.recreate();
    host.settle();
  }

  @Test
  public void errorCode209DropsTheFailedLoadSoItIsAskedAgain() throws Exception {
    host = AppHost.logIn("0631234567");
    // Any other error is kept by its loader and given again to the screen made anew.
    failFirstPageThenTurn(500);
    assertEquals(List.of(), titles());
    // Finishing the market returns to the dashboard, so the next tap opens a fresh market screen.
    host.current().finish();
    host.settle();
    // A 209 drops the loader: the screen made anew asks the server again.
    failFirstPageThenTurn(209);
    // After a 209 the recreated screen asks again, and with no fault left it gets the three seeded
    // adverts.
    until(() -> titles().size() == 3);
    assertEquals(3, titles().size());
  }
}
