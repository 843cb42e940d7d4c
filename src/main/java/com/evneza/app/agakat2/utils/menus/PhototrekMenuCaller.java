/*
 * Drives a phototrek's option menu, using a layout resource chosen by the creator. prepareMenu
 * shows the add, remove and clear items according to the phototrek's permissions and count, and
 * labels the subscription toggle. onItemSelected opens photowrite selection screens, confirms and
 * performs deletion, picks a sort order for the phototrek's feed, or flips the comment
 * subscription through the web service. Only the phototrek and the menu resource id go into a
 * Parcel, not the fragment. setFragment must therefore be called after restoring and before
 * prepareMenu, which throws AssertionError otherwise.
 */
package com.evneza.app.agakat2.utils.menus;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.fragments.CreatePhototrekFragment;
import com.evneza.app.agakat2.fragments.DeletePhototrekResponseHandler;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

public class PhototrekMenuCaller implements MenuCaller
{
	// Member Variables
	Fragment fragment;
	/**
	 * The resource is inflated as given, so the creator decides which items exist, and prepareMenu
	 * skips any item that is absent.
	 */
	private final int menuResId;
	private final Phototrek phototrek;

	public static final Parcelable.Creator<PhototrekMenuCaller> CREATOR =
			new Parcelable.Creator<PhototrekMenuCaller>()
			{
				public PhototrekMenuCaller createFromParcel(Parcel in)
				{
					return new PhototrekMenuCaller(in);
				}

				public PhototrekMenuCaller[] newArray(int size)
				{
					return new PhototrekMenuCaller[size];
				}
			};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public PhototrekMenuCaller(Phototrek phototrek, AgakatBaseFragment fragment, int menuId)
	{
		this.phototrek = phototrek;
		this.fragment = fragment;
		this.menuResId = menuId;
	}

	private PhototrekMenuCaller(Parcel in)
	{
		// Reads in the same order writeToParcel writes: the phototrek first, then the menu id.
		phototrek = in.readParcelable(Phototrek.class.getClassLoader());
		menuResId = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeParcelable(phototrek, i);
		parcel.writeInt(menuResId);
	}

	@Override
	public void inflateMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(menuResId, menu);
	}

	@Override
	public void prepareMenu(Menu menu)
	{
		if (fragment == null)
			throw new AssertionError("Fragment must be set at this time");

		if (phototrek != null)
		{
			MenuItem item;
			// Each lookup returns null when the chosen menu resource lacks that item, and that
			// item is then skipped.
			if ((item = menu.findItem(R.id.menu_phototreks_add_photowrite)) != null)
				item.setVisible(phototrek.canAdd());

			if ((item = menu.findItem(R.id.menu_phototreks_remove_photowrite)) != null)
				item.setVisible(phototrek.canDelete());

			// A count of 0 hides the clear item; any other count shows it.
			if ((item = menu.findItem(R.id.menu_phototreks_clear_photowrites)) != null)
				item.setVisible(phototrek.getCount() != 0);

			if ((item = menu.findItem(R.id.menu_toggle_subscription)) != null)
			{
				// The label names the action a tap will take, so a subscribed phototrek shows
				// unsubscribe; onItemSelected reads this title back to decide which request to
				// send.
				item.setTitle(phototrek.isSubscribedToComments() ?
						R.string.menu_item_unsubscribe :
						R.string.menu_item_subscribe);
			}
		}
	}

	@Override
	public boolean onItemSelected(MenuItem item)
	{
		boolean handled = false;

		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.menu_phototreks_remove_phototrek:
			{
				handled = true;

				AgakatDialogFragment dialog = new AgakatDialogFragment.Builder(fragment.getActivity())
						.setTitle(R.string.text_confirm_delete_phototrek_title)
						.setMessage(R.string.text_confirm_delete_phototrek)
						.setPositiveText(R.string.action_ok)
						.setButtonsVisible(true)
						.create();

				dialog.positiveListener = new AgakatDialogFragment.OnClickListener()
				{
					@Override
					public void onButtonClick(DialogInterface dialog, String button, int requestCode)
					{
						// This item needs the held fragment to be a CreatePhototrekFragment; for
						// any other fragment the cast throws ClassCastException.
						CreatePhototrekFragment phototrekFragment = ((CreatePhototrekFragment) fragment);
						phototrekFragment.dirty = false;

						// A null or empty id counts as never saved, so no server call is made and
						// the screen simply goes back.
						if (phototrekFragment.phototrek.getId() == null || phototrekFragment.phototrek.getId().isEmpty())
						{
							// If the phototrek is not saved (id is empty) simply go back
							UiNavigator.goBackBy(2, phototrekFragment);
						}
						else
						{
							// Call the web service to remove this phototrek
							WebServiceManager.deletePhototrek(phototrekFragment.phototrek.getId(), new DeletePhototrekResponseHandler(phototrekFragment));
						}
					}
				};

				dialog.show(fragment.getActivity().getSupportFragmentManager(), "NotifyUser");
			}
			break;

			case R.id.menu_phototreks_new_phototrek:
				handled = true;

				// A fresh, empty Phototrek is passed here, while the other selection cases pass
				// the held one.
				UiNavigator.showSelectPhotowrites(fragment, "mode_create_phototrek", new Phototrek());
				break;

			// The clear item and the remove-one item open the same removal mode, and the two add
			// items likewise share one mode.
			case R.id.menu_phototreks_clear_photowrites:
				handled = true;
				UiNavigator.showSelectPhotowrites(fragment, "mode_remove_from_phototrek", phototrek);
				break;

			case R.id.menu_phototreks_add_photowrite:
				handled =true;
				UiNavigator.showSelectPhotowrites(fragment, "mode_add_to__phototrek", phototrek);
				break;

			case R.id.menu_phototreks_remove_photowrite:
				handled =true;
				UiNavigator.showSelectPhotowrites(fragment, "mode_remove_from_phototrek", phototrek);
				break;

			case R.id.menu_phototreks_add_photowrites:
				handled = true;
				UiNavigator.showSelectPhotowrites(fragment, "mode_add_to__phototrek", phototrek);
				break;

			case R.id.menu_phototreks_open_phototrek:
				handled = true;
				UiNavigator.showPhototrekDetails(phototrek, fragment);
				break;

			case R.id.menu_sortby:
			{
				handled = true;

				final Context context = fragment.getContext();

				final ArrayAdapter<String> adapter =
						new ArrayAdapter<String>(context, R.layout.singlechoice_item_radio, R.id.radioButton);

				final String[] string = context.getResources().getStringArray(R.array.menu_item_sort_by);
				adapter.addAll(string);

				final AlertDialog dialog = new AlertDialog.Builder(context)
						.setAdapter(adapter, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Row 0 means ascending and any other row means descending,
								// matching the row order the onShow listener below relies on.
								boolean subscribed = (which == 0);
								DataStore.getSinglePhototrekFeed(phototrek.getId()).setAscending(subscribed);

								// Dismiss dialog
								dialog.dismiss();
							}
						})
						.create();

				dialog.setOnShowListener(new DialogInterface.OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialogInterface)
					{
						// Mark the row of the current sort order as selected
						boolean subscribed = DataStore.getSinglePhototrekFeed(phototrek.getId()).ascending;
						// An ascending feed marks row 0 and a descending one marks row 1.
						int index = (subscribed) ? 0 : 1;
						dialog.getListView().getChildAt(index).findViewById(R.id.radioButtonSelected).setVisibility(View.VISIBLE);
					}
				});

				dialog.show();
			}
			break;

			case R.id.menu_toggle_subscription:
			{
				handled = true;

				// A title equal to the subscribe label means the user is not yet subscribed, so
				// true is sent; any other title sends false.
				final boolean isSubscribe = fragment.getString(R.string.menu_item_subscribe).equals(item.getTitle());
				WebServiceManager.setPhototrekCommentSubscription(phototrek, isSubscribe, new SimpleResponseHandler()
				{
					@Override
					public void onSuccess()
					{
						super.onSuccess();

						// The local flag and the title change only after the server reports
						// success; nothing here changes on failure.
						phototrek.setSubscribedToComments(isSubscribe);
						// After a successful subscribe, the title becomes unsubscribe, so the next
						// tap sends false.
						item.setTitle(isSubscribe ? R.string.menu_item_unsubscribe : R.string.menu_item_subscribe);
					}
				});
			}
			break;
		}

		return handled;
	}

	@Override
	public void setFragment(Fragment fragment)
	{
		this.fragment = fragment;
	}
}
