/*
 * Covers the catalog screens for subscriber and publisher on top of CommerceBase, which supplies
 * the app driver, the server and the sign-ins used here. The browsing tests seed three products
 * through the repository while signed in as the publisher, then switch to a subscriber. The
 * asserted texts() strings list the screen's texts in order, each ended by a bar, so they pin both
 * content and order. The publisher tests drive the product form through fillForm, addImages and
 * save, then check the stories, pictures and apps rows on the server.
 */
package com.elveria.app.feature.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import billions.subs.mager.R;

import com.elveria.app.CatalogDetailActivity;
import com.elveria.app.CommerceBase;
import com.elveria.app.CreateCatalogProductActivity;
import com.elveria.app.feature.story_maker.add_media.ChooseMediaActivity;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageActivity;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The product catalog from the side menu: browse, search, view; the publisher's products and categories. */
public class CatalogTest extends CommerceBase {

    /** A product with the fields the publisher's product form (StoryPublisher) saves. */
    void product(String name, String category, String price) {
        // A one-element array, so the anonymous callback can set a flag that the wait lambda
        // reads; a plain local could not be assigned from inside it.
        final boolean[] done = new boolean[1];
        // Products are saved as sponsored stories carrying the category, the price and a
        // description built from the name. Only onSuccess is overridden, so a failure leaves the
        // flag false and the wait runs out at 5000 ms.
        ApiRepository.getInstance().saveSponsoredStory("1", null, name, "[]", false, null, "now", null, null,
                false, false, null, null, false, false, category, price, name + " description",
                new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        done[0] = true;
                    }
                });
        app.until(() -> done[0], 5000);
    }

    /** Three products of the publisher, read by a signed-in subscriber. */
    void products() {
        publisher();
        product("Nasi Goreng", "food", "15000.50");
        product("Es Teh", "drinks", "5000");
        product("Sate", "food", "20000");
        // The flag is switched off before signing in as subscriber 1111, so the screens that
        // follow treat the user as a subscriber.
        FeatureFlags.isPublisher = false;
        subscriber("1111");
    }

    @Test
    public void browseListsCategoriesByProductCountAndMoreOpensOne() {
        products();
        openFromMenu("Catalog");
        // Food holds two products against one for drinks, so it leads; 15000.50 shows as
        // IDR15,001, so .50 goes up.
        shows("FOOD");
        // The fuller category comes first; a decimal price shows rounded.
        assertEquals("Catalog|FOOD|See all|Sate|IDR20,000|Nasi Goreng|IDR15,001|DRINKS|See all|Es Teh|IDR5,000|", texts());
        click(app.front(), "See all");
        // See all opens the food category alone, in the same order as the browse screen.
        app.until(CatalogSearchResultActivity.class, 5000);
        shows("Nasi Goreng");
        assertEquals("FOOD|Sate|IDR20,000|Nasi Goreng|IDR15,001|", texts());
    }

    @Test
    public void searchByTitleInACategoryKeepsTheHistory() {
        products();
        click(openFromMenu("Catalog"), R.id.btn_search);
        Activity search = app.until(CatalogSearchActivity.class, 5000);
        ((Spinner) search.findViewById(R.id.sp_category)).setSelection(1);
        app.run(200);
        EditText query = search.findViewById(R.id.et_search);
        query.setText("a");
        // Firing the IME search action submits the query as the keyboard's search key would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.until(CatalogSearchResultActivity.class, 5000);
        shows("Sate");
        // Sate and Nasi Goreng contain "a"; Es Teh does not.
        assertEquals("a|Sate|IDR20,000|Nasi Goreng|IDR15,001|", texts());
        // The title reopens the search, which lists the earlier query.
        click(app.front(), R.id.tv_title);
        app.until(CatalogSearchActivity.class, 5000);
        // The reopened screen keeps the query and category, then the recent list with the earlier
        // "a".
        assertEquals("a|Food|Recent searches|Clear|a|", texts());
    }

    @Test
    public void searchErrorEndsTheLoading() {
        products();
        click(openFromMenu("Catalog"), R.id.btn_search);
        EditText query = app.until(CatalogSearchActivity.class, 5000).findViewById(R.id.et_search);
        query.setText("sate");
        // The server stops only after the search screen is open, so the search request is the one
        // that fails.
        server.stop();
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity result = app.until(CatalogSearchResultActivity.class, 5000);
        app.run(1000);
        // After the failure the progress bar is gone and the list is visible.
        assertEquals(View.GONE, result.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.rv_product_list).getVisibility());
    }

    @Test
    public void viewShowsTheProduct() {
        products();
        openFromMenu("Catalog");
        click(shows("Es Teh"), "Es Teh");
        Activity detail = app.until(CatalogDetailActivity.class, 5000);
        // The detail shows the stored price with a space and no grouping, unlike the list's
        // format.
        assertEquals("Catalog|Es Teh|IDR 5000|Es Teh description|Buy|", texts());
        // Only the publisher has the edit button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_right).getVisibility());
    }

    /** Adds one image per file through the form's add tile, the media chooser and the image screen. */
    void addImages(Activity form, String... files) throws Exception {
        for (String file : files) {
            // The answer for this file is set before the tap, so the album pick that follows can
            // return it.
            pickerAnswers(file);
            RecyclerView images = form.findViewById(R.id.rc_addImage);
            // The last child of the image list is the add tile.
            images.getChildAt(images.getChildCount() - 1).performClick();
            click(app.until(ChooseMediaActivity.class, 5000), "Album");
            click(app.until(SelectedImageActivity.class, 5000), R.id.btn_right);
            // Waiting for the form again makes each image land before the next pass starts.
            app.until(CreateCatalogProductActivity.class, 5000);
        }
    }

    /** Fills the publisher's product form; an empty name is left out. */
    Activity fillForm(String name) throws Exception {
        click(openFromMenu("Catalog"), R.id.btn_add);
        Activity form = app.until(CreateCatalogProductActivity.class, 5000);
        addImages(form, "a.png", "b.png");
        ((EditText) form.findViewById(R.id.et_productName)).setText(name);
        ((EditText) form.findViewById(R.id.et_price)).setText("35000");
        ((EditText) form.findViewById(R.id.et_catalogDescription)).setText("Beef in coconut");
        ((Spinner) form.findViewById(R.id.sp_category)).setSelection(1);
        return form;
    }

    /** Saves the form and closes the upload dialog once it is done; the catalog reloads. */
    void save(Activity form) {
        click(form, R.id.btn_right);
        // The upload dialog shows "Done!" when finished, and tapping its progress area closes it;
        // up to 10 seconds are allowed for the catalog to come back after the uploads.
        dialogWith("Done!").findViewById(R.id.ll_progress).performClick();
        app.until(CatalogActivity.class, 10000);
    }

    @Test
    public void publisherCreatesAProductWithImages() throws Exception {
        publisher();
        save(fillForm("Rendang"));
        shows("Rendang");
        // Drinks is still listed, with no products.
        assertEquals("Catalog|FOOD|See all|Rendang|IDR35,000|DRINKS|See all|", texts());
        JsonObject product = server.store().all("stories").get(0);
        assertEquals("food", product.get("ukm_catalog").getAsString());
        assertEquals("Beef in coconut", product.get("description").getAsString());
        // The cover and the two images.
        assertEquals("[\"bill_pic_2\",\"bill_pic_3\"]", product.get("content").getAsString());
        assertEquals(3, server.store().all("pictures").size());
    }

    @Test
    public void productFormRefusesAnEmptyName() throws Exception {
        publisher();
        Activity form = fillForm("");
        click(form, R.id.btn_right);
        // A fixed run instead of a wait, because the check is that nothing changes.
        app.run(1000);
        assertTrue(app.front() == form);
        // The empty field is flagged through its hint text.
        assertEquals("This field can't be empty", ((EditText) form.findViewById(R.id.et_productName)).getHint());
        assertTrue(server.store().all("stories").isEmpty());
    }

    @Test
    public void publisherEditsAProductFromItsDetail() throws Exception {
        publisher();
        save(fillForm("Rendang"));
        click(shows("Rendang"), "Rendang");
        click(app.until(CatalogDetailActivity.class, 5000), R.id.btn_right);
        Activity form = app.until(CreateCatalogProductActivity.class, 5000);
        // The form opens filled from the product: name, raw price, category and description.
        assertEquals("Catalog|Rendang|35000|Food|Beef in coconut|", texts());
        RecyclerView images = form.findViewById(R.id.rc_addImage);
        // Deletes the image at position 1, the second, which leaves the first.
        images.getChildAt(1).findViewById(R.id.deleteBtn).performClick();
        app.run(300);
        ((EditText) form.findViewById(R.id.et_price)).setText("40000");
        save(form);
        shows("IDR40,000");
        // The same product, now with its first image only.
        assertEquals(1, server.store().all("stories").size());
        JsonObject product = server.store().all("stories").get(0);
        assertEquals("40000", product.get("price").getAsString());
        assertEquals("[\"bill_pic_2\"]", product.get("content").getAsString());
    }

    @Test
    public void publisherAddsAndDeletesCatalogCategories() {
        publisher();
        click(openFromMenu("Catalog"), R.id.btn_add);
        Activity form = app.until(CreateCatalogProductActivity.class, 5000);
        click(form, R.id.addCategoryCatalog);
        // The category dialog is found by its seeded Drinks row.
        Dialog categories = dialogWith("Drinks");
        RecyclerView list = categories.findViewById(R.id.f_category_list);
        EditText name = categories.findViewById(R.id.et_AddCat);
        // A seeded one typed again is refused.
        name.setText("Food");
        categories.findViewById(R.id.btn_Add).performClick();
        app.run(500);
        assertEquals("Category already exist", ShadowToast.getTextOfLatestToast());
        // Still two rows. Names are stored in lower case (Snacks becomes snacks below), so the
        // typed Food meets the seeded food.
        assertEquals(2, list.getChildCount());
        name.setText("Snacks");
        categories.findViewById(R.id.btn_Add).performClick();
        app.until(() -> list.getChildCount() == 3, 5000);
        // Deleting the first row twice: "food" (key 0), then "drinks" (key 1, now at position 0).
        for (int rows = 2; rows > 0; rows--) {
            list.getChildAt(0).findViewById(R.id.btn_category_add_subs).performClick();
            dialogWith("Are you sure to delete this category?").findViewById(R.id.btn_yes).performClick();
            final int left = rows;
            // rows runs 2 then 1, the count left after each delete.
            app.until(() -> list.getChildCount() == left, 5000);
        }
        // Only snacks at key 2 is left, so fruit gets key 3 rather than the freed 0 or 1.
        name.setText("fruit");
        categories.findViewById(R.id.btn_Add).performClick();
        app.until(() -> list.getChildCount() == 2, 5000);
        // The new key follows the highest: nothing is overwritten.
        assertEquals("{\"2\":{\"title\":\"snacks\"},\"3\":{\"title\":\"fruit\"}}",
                server.store().get("apps", "1").get("ukm_catalog").getAsString());
        categories.dismiss();
        app.run(500);
        Spinner spinner = form.findViewById(R.id.sp_category);
        // Three entries: position 0 plus Snacks and Fruit, shown capitalised although stored in
        // lower case.
        assertEquals(3, spinner.getCount());
        assertEquals("Snacks", spinner.getItemAtPosition(1));
        assertEquals("Fruit", spinner.getItemAtPosition(2));
    }
}
