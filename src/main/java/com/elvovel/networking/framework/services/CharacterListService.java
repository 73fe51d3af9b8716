package com.elvovel.networking.framework.services;

import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CharacterListService extends Service implements ClearableService {
	private final Map<String, CharacterReferenceData> characterReferenceMap = new HashMap<>();

	public CharacterListService(Simulator simulator) {
		super(simulator);
	}

	/**
	 * Registers a character reference under its public id, tracking the highest index seen.
	 */
	public void registerCharacter(UPAspectReference<CharacterAspect> charRef) {
		String charRefId = charRef.getUid();
		String publicId;
		long charRefIndex;
		// A uid is either "publicId" or "publicId:index". For example, "abc:3" gives publicId
		// "abc" and index 3, and "abc" gives index -1. The part after the first colon must parse
		// as a long, or parseLong throws.
		if (charRefId.contains(":")) {
			publicId = charRefId.split(":")[0];
		} else {
			publicId = charRefId;
		}
		charRefIndex = parseIndex(charRefId);

		CharacterReferenceData referenceData = characterReferenceMap.get(publicId);
		if (referenceData == null) {
			referenceData = new CharacterReferenceData();
			referenceData.publicId = publicId;
			referenceData.index = charRefIndex;
			referenceData.currentReference = charRef;

			characterReferenceMap.put(publicId, referenceData);
		} else {
			// Only a strictly higher index replaces the current reference; an equal index keeps
			// the first one. Lower-index references are still added to the set below.
			if (charRefIndex > referenceData.index) {
				referenceData.index = charRefIndex;
				referenceData.currentReference = charRef;
			}
		}

		referenceData.characters.add(charRef);
	}

	/**
	 * Notifies the service that a character was destroyed.
	 */
	public void onCharacterDestruction(UPAspectReference<CharacterAspect> charRef) {
		// Lookup depends on getPublicCharId yielding the same key registerCharacter split off.
		// Otherwise nothing is removed.
		final String publicCharId = CharacterAspect.getPublicCharId(charRef);
		final CharacterReferenceData referenceData = characterReferenceMap.get(publicCharId);
		if (referenceData == null) {
			return;
		}

		referenceData.characters.remove(charRef);

		// When the current reference is removed, index and currentReference are recomputed
		// from the remaining references for this publicId.
		if (referenceData.characters.isEmpty()) {
			characterReferenceMap.remove(publicCharId);
		} else if (charRef.equals(referenceData.currentReference)) {
			referenceData.currentReference = null;
			for (UPAspectReference<CharacterAspect> ref : referenceData.characters) {
				final long refIndex = parseIndex(ref.getUid());
				if (referenceData.currentReference == null || refIndex > referenceData.index) {
					referenceData.index = refIndex;
					referenceData.currentReference = ref;
				}
			}
		}
	}

	private static long parseIndex(String uid) {
		return uid.contains(":") ? Long.parseLong(uid.split(":")[1]) : -1L;
	}

	public String getUidForPublicName(String publicId) {
		CharacterReferenceData referenceData = characterReferenceMap.get(publicId);
		if (referenceData == null) {
			return null;
		}

		final long index = referenceData.index;
		// -1 marks a uid without an index, so the bare publicId is returned. Index 3 gives
		// "abc:3".
		if (index == -1L)
			return publicId;
		else
			return publicId + ":" + index;
	}
	
	/**
	 * Returns the highest-index character for particular publicId. Will return null if there are no such characters.
	 */
	public UPAspectReference<CharacterAspect> getCharacterForPublicName(String publicId) {
		String characterUid = getUidForPublicName(publicId);
		if (characterUid == null)
			return null;
		return new UPAspectReference<>(characterUid, CharacterAspect.class);
	}

	/**
	 * Returns all character references under the given publicId
	 */
	public Set<UPAspectReference<CharacterAspect>> getAllCharacters(String publicId) {
		final CharacterReferenceData referenceData = this.characterReferenceMap.get(publicId);
		if (referenceData == null)
			return Collections.emptySet();
		// This is a read-only live view, so later registrations and removals show through it.
		return referenceData.characters_view;
	}

	/**
	 * Returns all character references with the same public id as the given character. Convenience method.
	 */
	public Set<UPAspectReference<CharacterAspect>> getAllCharacters(UPAspectReference<CharacterAspect> charRef) {
		final String publicCharId = CharacterAspect.getPublicCharId(charRef);
		return getAllCharacters(publicCharId);
	}

	@Override
	public void clear() {
		characterReferenceMap.clear();
	}

	private static class CharacterReferenceData {
		/**
		 * The highest-index reference
		 */
		UPAspectReference<CharacterAspect> currentReference;
		Set<UPAspectReference<CharacterAspect>> characters = new HashSet<>();
		/**
		 * The view wraps this exact set, so the characters field must never be reassigned.
		 */
		Set<UPAspectReference<CharacterAspect>> characters_view = Collections.unmodifiableSet(characters);

		/**
		 * Highest index so far
		 */
		long index;
		String publicId;
	}
}
