/*
 * Shows a store list of sticker sets offered by a backend service, lets the user buy paid sets
 * through in-app billing and then installs them. On creation it asks the Retrofit service for the
 * user's package stickers, then requests each matching sticker set by short name over the
 * messaging connection and appends the result to stickerSets on the UI thread. updateRows turns
 * that list into the row indices ListAdapter reads. Tapping a row opens a preview alert, while a
 * cell's add button either starts a purchase or goes straight to installation.
 * installingStickerSets is shared by the purchase callback, the alert delegate and binding, and
 * keeps a set's progress spinner on until its cell reports it installed.
 */
package com.welrivia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.welrivia.billing.model.PurchaseResponse;
import com.welrivia.live2.model.PackageSticker;
import com.welrivia.live2.model.PackageStickerResponse;
import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.messenger.ApplicationLoader;
import com.welrivia.messenger.LocaleController;
import com.welrivia.messenger.NotificationCenter;
import com.welrivia.messenger.R;
import com.welrivia.messenger.UserConfig;
import com.welrivia.messenger.query.StickersQuery;
import com.welrivia.messenger.support.widget.LinearLayoutManager;
import com.welrivia.messenger.support.widget.RecyclerView;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.RetrofitService;
import com.welrivia.retrofit2.request.PurchaseRequest;
import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.tgnet.RequestDelegate;
import com.welrivia.tgnet.TLObject;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.ActionBar.ActionBar;
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.ActionBar.Theme;
import com.welrivia.ui.ActionBar.ThemeDescription;
import com.welrivia.ui.Cells.TextInfoPrivacyCell;
import com.welrivia.ui.Cells._StoreStickerSetCell;
import com.welrivia.ui.Components.LayoutHelper;
import com.welrivia.ui.Components.RecyclerListView;
import com.welrivia.ui.Components._StickersAlert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for sticker notifications from onFragmentCreate until onFragmentDestroy. createView must
 * run before any billing or adapter callback, because it builds both mBillingProcessor and
 * listAdapter.
 */
public class _StoreStickersActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private ListAdapter listAdapter;
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;

    /**
     * Snapshot of unread set ids taken at creation, so binding can still show the unread mark
     * after updateRows marks featured sets as read. Stays null until such a list is available.
     */
    private ArrayList<Long> unreadStickers = null;

    /**
     * Start is inclusive and end is exclusive, with the shadow row directly after the sets.
     * Example: 3 sets give start 0, end 3, shadow 3 and rowCount 4. All three are -1 when the list
     * is empty.
     */
    private int stickersStartRow;
    private int stickersEndRow;
    private int stickersShadowRow;

    private int rowCount;

    /**
     * Keyed by set id, these are the sets whose install is in progress. onBindViewHolder removes
     * an entry once its cell reports the set as installed.
     */
    private HashMap<Long, TLRPC.TL_messages_stickerSet> installingStickerSets = new HashMap<>();

    /**
     * Filled in whatever order responses arrive, then re-sorted by backend sticker id on every
     * adapter refresh. Because stickersStartRow is always 0, a row position equals an index in
     * this list.
     */
    private List<TLRPC.TL_messages_stickerSet> stickerSets = new ArrayList<>();

    private BillingProcessor mBillingProcessor;

    /**
     * Set only by onBillingInitialized. Until then, onPurchase refuses to start a purchase.
     */
    private boolean mReadyToPurchase;
    /**
     * The set and cell of the purchase in flight. onProductPurchased and postPurchase read them,
     * because the billing callback receives only a product id; both are cleared after a completed
     * purchase.
     */
    private TLRPC.TL_messages_stickerSet mCurrentStickerSet;
    private _StoreStickerSetCell mCurrentStickerSetCell;
    private RetrofitService mService;
    /**
     * Taken once at creation and sent as the user id when a purchase is reported.
     */
    private int mMyUserId;

    public _StoreStickersActivity() {
        super();
    }

    public _StoreStickersActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();

        // Under the no-argument constructor, arguments can be null. The catch then leaves
        // shortName null, which means every package sticker is loaded.
        String shortName = null;
        try {
            shortName = arguments.getString("short_name", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMyUserId = UserConfig.getClientUserId();
        mService = RetrofitFactory
                .getInstance(getParentActivity())
                .getRetrofitService();

        // Starts loading installed and featured stickers. The results arrive as the notifications
        // registered just below.
        StickersQuery.checkStickers(0);
        StickersQuery.checkFeaturedStickers();

        NotificationCenter.getInstance().addObserver(this, NotificationCenter.featuredStickersDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.stickersDidLoaded);

        // Copied so that later changes to the query's own list do not alter this snapshot.
        ArrayList<Long> unread = StickersQuery.getUnreadStickerSets();
        if (unread != null) {
            unreadStickers = new ArrayList<>(unread);
        }

        // Asynchronous: rows appear only as network responses come back, so the list starts empty.
        getPackageStickers(shortName);

        return true;
    }

    /**
     * Enqueues the backend call. On HTTP 200 a non-null data list goes to getBotStickers, and a
     * null body throws into the catch and is only printed. Any other status shows a toast with the
     * response message, and transport failures are only logged.
     */
    private void getPackageStickers(String shortName) {
        mService.getPackageSticker(UserConfig.getClientUserId()).enqueue(new Callback<PackageStickerResponse>() {
            @Override
            public void onResponse(Call<PackageStickerResponse> call, Response<PackageStickerResponse> response) {
                if (response.code() == 200) {
                    try {
                        PackageStickerResponse packageStickerResponse = response.body();
                        List<PackageSticker> packageStickers = packageStickerResponse.getData();
                        if (packageStickers != null) {
                            getBotStickers(shortName, packageStickers);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ApplicationLoader.applicationContext, "Error code: " + response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<PackageStickerResponse> call, Throwable t) {
                Log.d("_StoreStickersActivity", "onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * For each backend entry, the sticker-set short name is package name followed by bot name,
     * e.g. "pack" and "_by_bot" give "pack_by_bot". One request is sent per entry, so replies can
     * come back in any order.
     */
    private void getBotStickers(String shortName, List<PackageSticker> packageStickers) {
        for (final PackageSticker sticker : packageStickers) {
            if (sticker != null) {
                String shortNameSticker = sticker.getPackage_name() + sticker.getTelegram_bot();
                // With a requested shortName, only the entry whose built name equals it is fetched
                // and the rest are skipped.
                if (shortName != null) {
                    if (!shortNameSticker.equals(shortName)) {
                        continue;
                    }
                }
                final TLRPC.TL_messages_getStickerSet req = new TLRPC.TL_messages_getStickerSet();
                TLRPC.TL_inputStickerSetShortName stickerSet = new TLRPC.TL_inputStickerSetShortName();
                stickerSet.short_name = shortNameSticker;
                req.stickerset = stickerSet;
                ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                    @Override
                    public void run(final TLObject response,
                                    final TLRPC.TL_error error) {
                        // Hops to the UI thread because stickerSets and the adapter are touched
                        // only from there.
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error == null) {
                                    TLRPC.TL_messages_stickerSet stickerSet = ((TLRPC.TL_messages_stickerSet) response);
                                    // Attaches the backend record, so the SKU, id and paid flag
                                    // travel with the set into cells and purchase handling.
                                    stickerSet.sticker = sticker;
                                    stickerSets.add(stickerSet);
                                    // Rows are rebuilt after each arrival, so the list grows one
                                    // set at a time.
                                    updateRows(stickerSets);
                                } else {
                                    // A failed lookup shows a toast for that set only; the other
                                    // requests carry on.
                                    Toast.makeText(ApplicationLoader.applicationContext, LocaleController.getString("AddStickersNotFound", R.string.AddStickersNotFound), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });

            }
        }
    }

    /**
     * Mirrors onFragmentCreate by unregistering both observers, and releases the billing processor
     * if createView built one.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.featuredStickersDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.stickersDidLoaded);
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
    }

    @Override
    public View createView(Context context) {

        // Runs before the adapter is built, because the add-button handlers call
        // mBillingProcessor.
        billingProcessorInit(context);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("_store_stickers_store", R.string._store_stickers_store));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // An item id of -1 closes the fragment; other ids are ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        listAdapter = new ListAdapter(
                context,
                new OnListAdapterCallback() {
                    @Override
                    public void onPurchase(final _StoreStickerSetCell view, final TLRPC.TL_messages_stickerSet set) {
                        // Remembered even when billing is not ready yet, so the billing callback
                        // can find the set and cell this purchase belongs to.
                        mCurrentStickerSet = set;
                        mCurrentStickerSetCell = view;

                        if (!mReadyToPurchase) {
                            Toast.makeText(getParentActivity(), "Billing not initialized.", Toast.LENGTH_LONG).show();
                            return;
                        }

                        try {
                            // Starts the billing flow for the set's SKU name. The result comes
                            // back through onActivityResultFragment and then onProductPurchased.
                            mBillingProcessor.purchase(getParentActivity(), set.sticker.getSku().getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAlreadyPurchased(_StoreStickerSetCell view, TLRPC.TL_messages_stickerSet set) {
                        // Marks the set as installing before handing it to
                        // StickersQuery.removeStickersSet with action 2, so a rebind keeps the
                        // spinner visible.
                        installingStickerSets.put(set.set.id, set);
                        StickersQuery.removeStickersSet(getParentActivity(), set.set, 2, _StoreStickersActivity.this, false);
                        view.setDrawProgress(true);
                    }
                }
        );

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));

        listView = new RecyclerListView(context);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setFocusable(true);
        listView.setTag(14);
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, int position) {
                // Only rows inside the sticker range open the alert; the shadow row and a detached
                // fragment are ignored.
                if (position >= stickersStartRow && position < stickersEndRow && getParentActivity() != null) {
                    final TLRPC.TL_messages_stickerSet stickerSet = stickerSets.get(position);

                    TLRPC.InputStickerSet inputStickerSet;
                    // Identifies the set by id when it is non-zero and by short name otherwise.
                    // The access hash is copied either way.
                    if (stickerSet.set.id != 0) {
                        inputStickerSet = new TLRPC.TL_inputStickerSetID();
                        inputStickerSet.id = stickerSet.set.id;
                    } else {
                        inputStickerSet = new TLRPC.TL_inputStickerSetShortName();
                        inputStickerSet.short_name = stickerSet.set.short_name;
                    }
                    inputStickerSet.access_hash = stickerSet.set.access_hash;

                    _StickersAlert alert = new _StickersAlert(getParentActivity(), _StoreStickersActivity.this, inputStickerSet, null, null);
                    alert.setInstallDelegate(new _StickersAlert.StickersAlertInstallDelegate() {
                        @Override
                        public void onStickerSetInstalled() {
                            ((_StoreStickerSetCell) view).setDrawProgress(true);
                            installingStickerSets.put(stickerSet.set.id, stickerSet);
                        }

                        @Override
                        public void onStickerSetUninstalled() {

                        }
                    });
                    showDialog(alert);
                }
            }
        });

        return fragmentView;
    }

    private void billingProcessorInit(final Context context) {
        // The availability result is not used; the processor is created regardless.
        BillingProcessor.isIabServiceAvailable(context);
        mBillingProcessor = new BillingProcessor(context, "YOUR_GOOGLE_PLAY_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                // Purchases that arrive without details, without purchase data, or without a
                // remembered set and cell are dropped.
                if (details == null) {
                    return;
                }

                PurchaseData purchaseData = details.purchaseInfo.purchaseData;

                if (purchaseData == null) {
                    return;
                }

                if (mCurrentStickerSet == null || mCurrentStickerSetCell == null) {
                    return;
                }

                // Consumes the product so the same SKU can be bought again. If consumption fails,
                // the backend is not notified and nothing is installed.
                if (!Boolean.valueOf(mBillingProcessor.consumePurchase(mCurrentStickerSet.sticker.getSku().getName()))) {
                    return;
                }

                // postPurchase reads mCurrentStickerSet while building its request, so it has to
                // run before the fields are cleared below.
                postPurchase(purchaseData.purchaseToken, purchaseData.productId);
                installingStickerSets.put(mCurrentStickerSet.set.id, mCurrentStickerSet);
                StickersQuery.removeStickersSet(getParentActivity(), mCurrentStickerSet.set, 2, _StoreStickersActivity.this, false);
                mCurrentStickerSetCell.setDrawProgress(true);

                mCurrentStickerSet = null;
                mCurrentStickerSetCell = null;
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
            }

            // From here on, onPurchase is allowed to launch purchases.
            @Override
            public void onBillingInitialized() {
                mReadyToPurchase = true;
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }
        });
    }

    /**
     * Reports the purchase token, product id and backend sticker id for the current set. Only HTTP
     * 201 counts as success; any other code shows a toast, and failures are only logged.
     */
    private void postPurchase(String token, String productId) {
        mService.purchase(mMyUserId, 1, new PurchaseRequest(token, productId, mCurrentStickerSet.sticker.getId())).enqueue(new Callback<PurchaseResponse>() {
            @Override
            public void onResponse(Call<PurchaseResponse> call, Response<PurchaseResponse> response) {
                if (response.code() != 201) {
                    Toast.makeText(ApplicationLoader.applicationContext, "Error code: " + response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<PurchaseResponse> call, Throwable t) {
                Log.d("_StoreStickersActivity", "onFailure: " + t.getMessage());
            }
        });
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // The billing processor gets first claim on activity results; anything it does not handle
        // goes to the base class.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Once featured sets load, the unread list is taken if none was captured at creation, and
        // the rows are rebuilt.
        if (id == NotificationCenter.featuredStickersDidLoaded) {

            if (unreadStickers == null) {
                unreadStickers = StickersQuery.getUnreadStickerSets();
            }
            updateRows(stickerSets);
        } else if (id == NotificationCenter.stickersDidLoaded) {
            // When installed stickers change, the visible cells are rebound so their installed
            // state and spinners refresh.
            updateVisibleTrendingSets();
        }
    }

    /**
     * Rebinds only the on-screen rows, e.g. first 2 and last 5 refresh 4 items starting at 2.
     * Nothing happens before layout or when no row is visible.
     */
    private void updateVisibleTrendingSets() {
        if (layoutManager == null) {
            return;
        }
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem == RecyclerView.NO_POSITION) {
            return;
        }
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (lastVisibleItem == RecyclerView.NO_POSITION) {
            return;
        }
        listAdapter.notifyItemRangeChanged(firstVisibleItem, lastVisibleItem - firstVisibleItem + 1);
    }

    /**
     * Rebuilds row indices from the list size and refreshes the adapter, which re-sorts the list
     * first. The featured sets are marked read on every rebuild; the unreadStickers snapshot keeps
     * the marks on screen.
     */
    private void updateRows(List<TLRPC.TL_messages_stickerSet> sets) {
        rowCount = 0;
        if (!sets.isEmpty()) {
            stickersStartRow = rowCount;
            stickersEndRow = rowCount + sets.size();
            rowCount += sets.size();
            stickersShadowRow = rowCount++;
        } else {
            stickersStartRow = -1;
            stickersEndRow = -1;
            stickersShadowRow = -1;
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        StickersQuery.markFaturedStickersAsRead(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on return picks up installs finished while the fragment was hidden.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps theme color keys to the views, and to the named fields inside _StoreStickerSetCell, so
     * a theme change repaints the screen live.
     */
    @Override
    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[]{
                new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{_StoreStickerSetCell.class}, null, null, null, "windowBackgroundWhite"),

                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundGray"),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),

                new ThemeDescription(listView, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "listSelectorSDK21"),

                new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.dividerPaint, null, null, "divider"),

                new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{TextInfoPrivacyCell.class}, null, null, null, "windowBackgroundGrayShadow"),

                new ThemeDescription(listView, 0, new Class[]{_StoreStickerSetCell.class}, new String[]{"progressPaint"}, null, null, null, "featuredStickers_buttonProgress"),

                new ThemeDescription(listView, 0, new Class[]{_StoreStickerSetCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(listView, 0, new Class[]{_StoreStickerSetCell.class}, new String[]{"valueTextView"}, null, null, null, "windowBackgroundWhiteGrayText2"),
                new ThemeDescription(listView, 0, new Class[]{_StoreStickerSetCell.class}, new String[]{"addButton"}, null, null, null, "featuredStickers_buttonText"),
                new ThemeDescription(listView, 0, new Class[]{_StoreStickerSetCell.class}, new String[]{"checkImage"}, null, null, null, "featuredStickers_addedIcon"),
                new ThemeDescription(listView, ThemeDescription.FLAG_USEBACKGROUNDDRAWABLE, new Class[]{_StoreStickerSetCell.class}, new String[]{"addButton"}, null, null, null, "featuredStickers_addButton"),
                new ThemeDescription(listView, ThemeDescription.FLAG_USEBACKGROUNDDRAWABLE | ThemeDescription.FLAG_DRAWABLESELECTEDSTATE, new Class[]{_StoreStickerSetCell.class}, new String[]{"addButton"}, null, null, null, "featuredStickers_addButtonPressed"),
        };
    }

    /**
     * Draws one _StoreStickerSetCell per set, followed by a single shadow row, and routes the add
     * button to buying or installing through OnListAdapterCallback.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private Context mContext;
        private OnListAdapterCallback mCallback;

        public ListAdapter(
                Context context,
                OnListAdapterCallback callback
        ) {
            mContext = context;
            mCallback = callback;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only sticker cells respond to taps; the shadow row does not.
            return holder.getItemViewType() == 0;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = new _StoreStickerSetCell(mContext);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    ((_StoreStickerSetCell) view).setAddOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Relies on the add button being a direct child of the cell in order
                            // to reach its set.
                            _StoreStickerSetCell cell = (_StoreStickerSetCell) v.getParent();
                            TLRPC.TL_messages_stickerSet stickerSet = cell.getStickerSet();

                            // Repeated taps are ignored while the set is still installing.
                            if (installingStickerSets.containsKey(stickerSet.set.id)) {
                                return;
                            }

                            // Consumes any existing purchase of this SKU before branching; the
                            // result is not checked.
                            mBillingProcessor.consumePurchase(stickerSet.sticker.getSku().getName());

                            // Sets whose short name contains this bot suffix go through billing
                            // unless the backend marks them as paid. Every other set installs
                            // directly.
                            if (stickerSet.set.short_name.contains("_by_hola_stickers_bot")) {
                                if (stickerSet.sticker.getPaid()) {
                                    mCallback.onAlreadyPurchased(cell, stickerSet);
                                } else {
                                    mCallback.onPurchase(cell, stickerSet);
                                }
                            } else {
                                mCallback.onAlreadyPurchased(cell, stickerSet);
                            }
                        }
                    });
                    break;
                case 1:
                    view = new TextInfoPrivacyCell(mContext);
                    view.setBackgroundDrawable(Theme.getThemedDrawable(mContext, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    break;
            }
            // getItemViewType only produces types 0 and 1, so view is always assigned before this
            // point.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    _StoreStickerSetCell cell = (_StoreStickerSetCell) holder.itemView;
                    // The position is stored as a tag on the cell.
                    cell.setTag(position);
                    TLRPC.TL_messages_stickerSet stickerSet = stickerSets.get(position);
                    // The divider is drawn on every cell except the last, and the unread mark
                    // comes from the creation-time snapshot.
                    cell.setStickersSet(stickerSet, position != stickerSets.size() - 1, unreadStickers != null && unreadStickers.contains(stickerSet.set.id));
                    boolean isInstalled = installingStickerSets.containsKey(stickerSet.set.id);
                    // Once the cell reports the set installed, the installing entry is dropped and
                    // the spinner turns off.
                    if (isInstalled && cell.isInstalled()) {
                        isInstalled = false;
                        installingStickerSets.remove(stickerSet.set.id);
                        cell.setDrawProgress(false);
                    }
                    cell.setDrawProgress(isInstalled);
                    break;
                case 1:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The shadow row is type 1; every other position, including any outside the range, is
            // a sticker cell.
            if (position >= stickersStartRow && position < stickersEndRow) {
                return 0;
            } else if (position == stickersShadowRow) {
                return 1;
            }
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {

            // Sorts before every refresh, so rows appear in ascending backend sticker id whatever
            // order the responses arrived in.
            Collections.sort(stickerSets, new Comparator<TLRPC.TL_messages_stickerSet>() {
                @Override
                public int compare(TLRPC.TL_messages_stickerSet set, TLRPC.TL_messages_stickerSet t1) {
                    return set.sticker.getId() < t1.sticker.getId() ? -1 : 1;
                }
            });

            super.notifyDataSetChanged();
        }
    }

    /**
     * Separates the two results of an add-button tap: starting a billing purchase, or installing a
     * set already owned or free.
     */
    public interface OnListAdapterCallback {
        void onPurchase(_StoreStickerSetCell cell, TLRPC.TL_messages_stickerSet set);

        void onAlreadyPurchased(_StoreStickerSetCell cell, TLRPC.TL_messages_stickerSet set);
    }

}
