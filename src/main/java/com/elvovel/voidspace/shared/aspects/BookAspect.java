/*
 * Marks an object as a book identified by a numeric id and offers an "Open Book" action for it.
 * When the object is selected, the action is added to its action list. Running the action looks up
 * the target's book aspect and hands that reference to the book service to open. setup copies the
 * id from book data and uses the book's name as the object's nickname.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.services.BookService;
import com.elvovel.vsdata.shared.BookData;
import com.elvovel.vsdata.shared.BookEditableMode;

public final class BookAspect extends UPAspect<BookAspect> {

  /**
   * Built once for the class and shared by every book. It targets the object the action is invoked
   * on, so it relies on that object having a BookAspect.
   */
  public static Action<H5ECommand0Args> ACTION_OpenBook =
      ActionBuilder.withDefaultTargetSet0Args(builder -> builder
                  .targetingProvidedObject()
                  .withStaticIcon("images/GUI/ui2/icons/passcode-enter1.png")
          ).forSingleTargetDo((context, target, params) -> {
            UPAspectReference<BookAspect> aspectRef = context.getAspect(target, BookAspect.class);
            context.getService(BookService.class).openBook(aspectRef);
          })
          .withNameAndDescription("Open Book", "")
          .build();

  public final SimpleField<Long> FIELD_BookId = new SimpleField<>(this, Long.class);
  /**
   * Defaults to EVERYONE and rejects null through its validator.
   */
  public final SimpleField<BookEditableMode> FIELD_EditableMode = new SimpleField<>(this, BookEditableMode.class, BookEditableMode.EVERYONE, FieldValidators.notNull());

  public BookAspect(Simulator simulator) {
    super(simulator);
  }

  public void setup(BookData data) {
    // setIfDifferent leaves the field alone when the id already matches.
    FIELD_BookId.setIfDifferent(data.id);
    getCoreAspect().setNickname(data.name);
  }

  @Override
  protected void subscribeStaticEventHandlers() {
    super.subscribeStaticEventHandlers();
    subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, this::collectInfo);
    subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, this::composeActionList);
  }

  private void collectInfo(InspectionInfoCollector collector) {
  }

  private void composeActionList(ActionList actionList) {
    actionList.add(ACTION_OpenBook, getObjectReference());
  }
}
