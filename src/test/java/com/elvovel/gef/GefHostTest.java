/*
 * Runs the data editor web app in a local GefHost on a free port and exercises it end to end.
 * Requests go out as plain HTTP posts to the gef servlet, as GETs of the JSP pages and the v1 API,
 * and through HtmlUnit browsers where page scripts must run. Results are checked by reading the
 * local datastore directly. The helpers create schema kinds and entities through the same posts
 * the editor makes and recover new ids from the redirect Location. One host serves the whole
 * class, so data stays between tests; kind names differ from test to test, which keeps counts such
 * as the 100 exported entities exact.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.memcache.MemcacheServiceFactory;
import com.elvovel.cacheddatastore.DatastoreHolder;
import com.elvovel.gef.services.AspectDefinitionService;
import com.elvovel.gefhost.GefHost;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.htmlunit.WebClient;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlFileInput;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlImage;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextArea;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The data editor web app in its local host: every request goes through Jetty to the project's
 * servlets and pages.
 */
public class GefHostTest {

	/**
	 * Started once in start and stopped in stop; every test shares it and the datastore behind it.
	 */
	private static GefHost host;
	/**
	 * Root URL with the chosen port and a trailing slash; each path below is appended to it
	 * without a leading slash.
	 */
	private static String base;
	/**
	 * Redirects are never followed, so helpers can read the Location header that carries new ids
	 * and outcomes such as message=Saved.
	 */
	private static final HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

	@BeforeClass
	public static void start() throws Exception {
		host = new GefHost();
		// Port 0 lets the host take any free port, read back through getPort for the base URL.
		host.start(0);
		base = "http://localhost:" + host.getPort() + "/";
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	private static HttpResponse<String> get(String path) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Takes names and values alternately, so the count must be even, and posts them form-encoded
	 * to the gef endpoint. Repeated names such as newField_name are sent in the order given, as
	 * the multi-field schema saves need.
	 */
	private static HttpResponse<String> post(String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2)
			form.append(i == 0 ? "" : "&").append(enc(nameValues[i])).append('=').append(enc(nameValues[i + 1]));
		return http.send(HttpRequest.newBuilder(URI.create(base + "gef")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String location(HttpResponse<String> response) {
		// An empty string when there is no Location, so a missing redirect fails the contains
		// checks instead of throwing.
		return response.headers().firstValue("Location").orElse("");
	}

	/** A schema entity with a String label field "name" and a Long field "price", via the editor's posts. */
	private static long newKind(String kind) throws Exception {
		// Creation redirects to a URL holding entityId=<n>; the regex keeps only those digits,
		// e.g. a Location ending in entityId=42 gives 42.
		String created = location(post("type", "newSchemaEntity", "name", kind, "labelField", "name"));
		long id = Long.parseLong(created.replaceAll(".*entityId=(\\d+).*", "$1"));
		// The save sets numeric keys and adds the two fields; each newField_name, newField_type
		// and newField_description triple makes one field, here name as String and price as Long.
		HttpResponse<String> saved = post("type", "saveSchemaEntity", "schemaEntityId", "" + id, "labelField", "name", "keyMode", "ID",
				"newField_name", "name", "newField_type", "String", "newField_description", "Label",
				"newField_name", "price", "newField_type", "Long", "newField_description", "Cost");
		assertTrue(location(saved), location(saved).contains("message=Saved"));
		return id;
	}

	private static Key newEntity(String kind, String name, String price) throws Exception {
		String created = location(post("type", "newEntity", "entityKind", kind, "name", name, "price", price));
		// The redirect holds the new key URL-encoded as Kind%28n%29, that is Kind(n); e.g.
		// entityKey=Gem%2817%29 gives the numeric key Gem(17).
		return KeyFactory.createKey(kind, Long.parseLong(created.replaceAll(".*entityKey=" + kind + "%28(\\d+)%29.*", "$1")));
	}

	@Test
	public void exportedKindImportsIntoEmptyDatastoreAsTheSameEntities() throws Exception {
		newKind("Gem");
		newEntity("Gem", "Ruby", "5");
		newEntity("Gem", "Opal, \"blue\"", "9");
		for (int i = 0; i < 98; i++) // a default export page, which is imported back with one GET
			newEntity("Gem", "Gem " + i, "" + i);
		DatastoreService ds = DatastoreServiceFactory.getDatastoreService();
		// Two named gems plus the 98 made in the loop give the 100 that the export must report.
		List<Entity> before = ds.prepare(new Query("Gem")).asList(com.google.appengine.api.datastore.FetchOptions.Builder.withDefaults());
		assertEquals(100, before.size());

		// The export's count and data are checked separately: count must cover all 100, and data
		// is sent back whole to the import.
		JSONObject exported = (JSONObject) JSONParserFactory.getServerParser().parse(get("api/v1/export/?kind=Gem").body());
		assertEquals(100L, ((Number) exported.get("count")).longValue());

		List<Key> keys = new ArrayList<>();
		for (Entity e : before)
			keys.add(e.getKey());
		ds.delete(keys);
		// Memcache is cleared after the direct delete so nothing cached outlives the deleted
		// entities.
		MemcacheServiceFactory.getMemcacheService().clearAll();
		assertEquals(0, ds.prepare(new Query("Gem")).countEntities(com.google.appengine.api.datastore.FetchOptions.Builder.withDefaults()));

		String data = ((JSONArray) exported.get("data")).toJSONString();
		// The whole exported array travels URL-encoded in the query string of one GET; the body is
		// the assert message if the status isn't 200.
		HttpResponse<String> imported = get("api/v1/import/?data=" + enc(data));
		assertEquals(imported.body(), 200, imported.statusCode());
		// Reading every original key shows the import kept the keys as well as each property.
		for (Entity original : before) {
			Entity again = ds.get(original.getKey());
			assertEquals(original.getProperties(), again.getProperties());
		}
	}

	@Test
	public void schemaHelperPageShowsANewSchemaEntity() throws Exception {
		newKind("Weapon");
		String page = get("schemahelper").body();
		// The page is cut from the Weapon heading to its first </ul>, so the field checks can't
		// match another kind's list.
		String weapon = page.substring(page.indexOf("<h2>Weapon</h2>"));
		weapon = weapon.substring(0, weapon.indexOf("</ul>"));
		assertTrue(weapon, weapon.contains("<b>String</b> name"));
		assertTrue(weapon, weapon.contains("<b>Long</b> price") && weapon.contains("Cost"));
	}

	@Test
	public void dataEditorListsAndSavesAnEntity() throws Exception {
		newKind("Armor");
		Key helm = newEntity("Armor", "Helm", "3");
		newEntity("Armor", "Boots", "2");
		String list = get("dataeditor.jsp?entitiesSearchType=Armor").body();
		assertTrue(list, list.contains(">Helm</a>") && list.contains(">Boots</a>"));
		// The name*=oot filter has to list Boots, whose name contains oot, and leave out Helm.
		String found = get("dataeditor.jsp?entitiesSearchType=Armor&entitiesSearchContains=" + enc("name*=oot")).body();
		assertTrue(found, found.contains("<p class='entity_name'>Boots</p>") && !found.contains("Helm"));

		// Field inputs are named f|<encoded key>|<field>, the same names the page itself posts.
		String field = "f|" + enc(helm.toString()) + "|";
		HttpResponse<String> saved = post("type", "saveEntity", "entityKind", "Armor", "entityKey", helm.toString(),
				field + "name", "Great Helm", field + "price", "30");
		assertTrue(location(saved), location(saved).contains("message=Saved"));
		Entity stored = DatastoreServiceFactory.getDatastoreService().get(helm);
		assertEquals("Great Helm", stored.getProperty("name"));
		// The text 30 is stored as a Long, following the price field's type from newKind.
		assertEquals(30L, stored.getProperty("price"));
		assertTrue(get("dataeditor.jsp?entityKey=" + enc(helm.toString())).body().contains("value='Great Helm'"));

		// FieldNullify takes the same field id and leaves the property null.
		assertEquals(200, post("type", "FieldNullify", "fieldId", field + "price").statusCode());
		assertEquals(null, DatastoreServiceFactory.getDatastoreService().get(helm).getProperty("price"));
	}

	@Test
	public void oneSaveKeepsTheEditsOfAnOwnerAndItsEmbeddedEntities() throws Exception {
		newKind("Sailor");
		long id = newKind("Boat");
		// The defaultValue names the embedded kind Sailor for the crew collection.
		post("type", "saveSchemaEntity", "schemaEntityId", "" + id, "keyMode", "ID",
				"newField_name", "crew", "newField_type", "EmbeddedEntityCollection", "newField_defaultValue", "Sailor");
		Key boat = newEntity("Boat", "Skiff", "1");
		String field = "f|" + enc(boat.toString());
		// Two adds create items at indexes 0 and 1, addressed below by appending the encoded
		// @crew[0] and @crew[1] to the owner key in the field id.
		for (int i = 0; i < 2; i++)
			assertEquals(200, post("type", "EmbeddedEntityCollectionAdd", "fieldId", field + "|crew").statusCode());
		// One save carries the owner's name and both items' names, and all three must be stored.
		HttpResponse<String> saved = post("type", "saveEntity", "entityKey", boat.toString(), field + "|name", "Dinghy",
				field + enc("@crew[0]") + "|name", "Ann", field + enc("@crew[1]") + "|name", "Bob");
		assertTrue(location(saved), location(saved).contains("message=Saved"));
		Entity stored = DatastoreServiceFactory.getDatastoreService().get(boat);
		List<?> crew = (List<?>) stored.getProperty("crew");
		assertEquals("Dinghy", stored.getProperty("name"));
		assertEquals("Ann", ((EmbeddedEntity) crew.get(0)).getProperty("name"));
		assertEquals("Bob", ((EmbeddedEntity) crew.get(1)).getProperty("name"));
	}

	@Test
	public void savedModifierValueChangesTheEntityEachTimeItIsApplied() throws Exception {
		newKind("Rune");
		long id = newKind("RuneMod");
		// modifyType marks RuneMod as a kind whose entities are applied to other entities as
		// modifiers.
		post("type", "saveSchemaEntity", "schemaEntityId", "" + id, "labelField", "name", "keyMode", "ID", "modifyType", "true");
		Key rune = newEntity("Rune", "Fire", "5"), mod = newEntity("RuneMod", "Boost", "");
		// The modifier's price ++10 adds 10 to the target's price each time it is applied.
		assertTrue(location(post("type", "saveEntity", "entityKey", mod.toString(), "f|" + enc(mod.toString()) + "|price", "++10")).contains("message=Saved"));
		for (int i = 0; i < 2; i++)
			assertTrue(location(get("gef?type=applyModifier&entityKey=" + enc(rune.toString()) + "&modifier=" + enc(mod.toString()))).contains("message=Modifier"));
		// 5 plus 10 on each of two applications: 5 + 10 + 10 = 25, so the first application
		// doesn't use up the saved value.
		assertEquals(25L, DatastoreServiceFactory.getDatastoreService().get(rune).getProperty("price"));
	}

	/** A modifier's "--" takes its amount off a Double field and moves a Date field back. */
	@Test
	public void minusModifierSubtractsFromDoubleAndDateFields() throws Exception {
		// Both kinds get Double weight and Date due fields; only CharmMod is a modifier.
		long charm = newKind("Charm"), charmMod = newKind("CharmMod");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + charm, "labelField", "name", "keyMode", "ID",
				"newField_name", "weight", "newField_type", "Double", "newField_name", "due", "newField_type", "Date");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + charmMod, "labelField", "name", "keyMode", "ID", "modifyType", "true",
				"newField_name", "weight", "newField_type", "Double", "newField_name", "due", "newField_type", "Date");
		Key amulet = newEntity("Charm", "Amulet", "1"), mod = newEntity("CharmMod", "Wear", "");
		String field = "f|" + enc(amulet.toString()) + "|", modField = "f|" + enc(mod.toString()) + "|";
		assertTrue(location(post("type", "saveEntity", "entityKey", amulet.toString(), field + "weight", "5.5", field + "due", "2020-01-02 00:00:00")).contains("message=Saved"));
		// --1.5 is to come off the Double, and --60 is to move the Date back.
		assertTrue(location(post("type", "saveEntity", "entityKey", mod.toString(), modField + "weight", "--1.5", modField + "due", "--60")).contains("message=Saved"));
		assertTrue(location(get("gef?type=applyModifier&entityKey=" + enc(amulet.toString()) + "&modifier=" + enc(mod.toString()))).contains("message=Modifier"));
		Entity stored = DatastoreServiceFactory.getDatastoreService().get(amulet);
		// 5.5 - 1.5 = 4.0.
		assertEquals(4.0, stored.getProperty("weight"));
		// The stored date is one minute before the saved one, so the 60 counts seconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-01 23:59:00"), stored.getProperty("due"));
	}

	/** An entity whose Time field is unset shows that field with an empty box. */
	@Test
	public void unsetTimeFieldIsShownEmpty() throws Exception {
		long id = newKind("Clock");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + id, "labelField", "name", "keyMode", "ID", "newField_name", "alarm", "newField_type", "Time");
		String page = get("dataeditor.jsp?entityKey=" + enc(newEntity("Clock", "Tick", "1").toString())).body();
		// The unset Time field renders an empty value with the milliseconds placeholder rather
		// than any default.
		assertTrue(page, page.contains("class='textbox_date' value='' placeholder='Number of milliseconds'"));
	}

	/** A save keeps what the fields' settings allow: an enum list value listed after a space, a map key with no key regex, a key in an entity map of any kind, a named key in an entity collection. */
	@Test
	public void saveKeepsValuesTheFieldSettingsAllow() throws Exception {
		newKind("Oar");
		long mast = newKind("Mast"), id = newKind("Sloop");
		// Mast uses named keys, so the entity put directly below can be called main.
		post("type", "saveSchemaEntity", "schemaEntityId", "" + mast, "labelField", "name", "keyMode", "Name");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + id, "labelField", "name", "keyMode", "ID",
				"newField_name", "colours", "newField_type", "EnumList", "newField_defaultValue", "red, blue",
				"newField_name", "counts", "newField_type", "StringStringMap", "newField_defaultValue", "||[0-9]+",
				"newField_name", "loads", "newField_type", "MapEntityDouble", "newField_defaultValue", "",
				"newField_name", "masts", "newField_type", "EntityCollection", "newField_defaultValue", "Mast");
		// Put straight into the datastore, so the masts value refers to an entity that exists.
		DatastoreServiceFactory.getDatastoreService().put(new Entity("Mast", "main"));
		Key sloop = newEntity("Sloop", "Swift", "1"), oar = newEntity("Oar", "Long", "2");
		String field = "f|" + enc(sloop.toString()) + "|";
		// Map values are written {{key}}value; loads uses an Oar key, a kind other than the
		// schema's, and masts names its entity as Mast("main").
		HttpResponse<String> saved = post("type", "saveEntity", "entityKey", sloop.toString(), field + "colours", "blue",
				field + "counts", "{{ropes}}3", field + "loads", "{{" + oar + "}}2.5", field + "masts", "Mast(\"main\")");
		assertTrue(location(saved), location(saved).contains("message=Saved"));
		Entity stored = DatastoreServiceFactory.getDatastoreService().get(sloop);
		// blue is kept though it follows a space in the allowed list.
		assertEquals("blue", stored.getProperty("colours"));
		// The named key is stored as a one-element key list.
		assertEquals(List.of(KeyFactory.createKey("Mast", "main")), stored.getProperty("masts"));
	}

	@Test
	public void schemaAndEntityButtonsRequestsAreServed() throws Exception {
		String aspect = location(post("type", "newSchemaAspect", "name", "Enchant"));
		// The regex keeps only aspectId=<n> from the redirect, to open that aspect's page, which
		// must offer its delete button.
		assertTrue(aspect, get("schemaeditor.jsp?" + aspect.replaceAll(".*(aspectId=\\d+).*", "$1")).body().contains("btnDeleteSchemaAspect"));

		long id = newKind("Shield");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + id, "keyMode", "ID", "newField_name", "hits", "newField_type", "ShardedCounter");
		Key buckler = newEntity("Shield", "Buckler", "4");
		// The ref is the unencoded key and field joined by a pipe; one increment must show as 1 on
		// the entity page.
		assertTrue(location(post("type", "shardedCounterIncrement", "ref", buckler + "|hits")).contains("message=Saved"));
		assertTrue(get("dataeditor.jsp?entityKey=" + enc(buckler.toString())).body().contains("hits: </span> <span>1</span>"));
		// The response is the field's HTML, named for the entity and filled with its current price
		// 4.
		HttpResponse<String> added = post("type", "ConstructAddAspect", "dataEntityKey", buckler.toString(), "aspectId", "Enchant", "fieldName", "price");
		assertTrue(added.body(), added.body().contains("name='f|" + enc(buckler.toString()) + "|price'") && added.body().contains("value='4'"));

		String clone = location(post("type", "cloneDataEntity", "entityKey", buckler.toString()));
		assertTrue(clone, clone.contains("message=Cloned"));
		assertTrue(location(post("type", "deleteDataEntity", "entityKey", buckler.toString())).contains("message=Deleted"));
		// With entitiesSearchNoCache=true the list shows a Buckler, the clone, but not the deleted
		// original's key.
		String list = get("dataeditor.jsp?entitiesSearchType=Shield&entitiesSearchNoCache=true").body();
		assertTrue(list, list.contains("value='Buckler'") && !list.contains("'" + buckler + "'"));

		assertTrue(location(post("type", "deleteSchemaEntity", "schemaEntityId", "" + id)).contains("message=Deleted"));
		// Once the schema kind is deleted, listing it gives the editor's unknown-kind message.
		assertTrue(get("dataeditor.jsp?entitiesSearchType=Shield").body().contains("Shield does not exist in the schema."));
	}

	@Test
	public void cloneAllAlsoClonesTheEntitiesOfTheDrilledIntoFields() throws Exception {
		newKind("Horse");
		long id = newKind("Knight");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + id, "keyMode", "ID",
				"newField_name", "horse", "newField_type", "Entity", "newField_defaultValue", "Horse");
		Key horse = newEntity("Horse", "Shadowfax", "1");
		String knight = location(post("type", "newEntity", "entityKind", "Knight", "name", "Gawain", "horse", horse.toString()));
		// The Knight's id is cut from Knight%28n%29 in the redirect; drillinto=horse asks Clone
		// All to clone the horse too.
		String clone = location(post("type", "cloneAllDataEntity", "entityKey", "Knight(" + knight.replaceAll(".*%28(\\d+)%29.*", "$1") + ")", "drillinto", "horse"));
		DatastoreService ds = DatastoreServiceFactory.getDatastoreService();
		Key cloneHorse = (Key) ds.get(KeyFactory.createKey("Knight", Long.parseLong(clone.replaceAll(".*%28(\\d+)%29.*", "$1")))).getProperty("horse");
		// The clone points at a new horse key whose entity has the same name.
		assertFalse(horse.equals(cloneHorse));
		assertEquals("Shadowfax", ds.get(cloneHorse).getProperty("name"));
	}

	/** Clone All drilled into an entity field clones the owner when the field is unset or its entity is gone. */
	@Test
	public void cloneAllDrilledIntoAnEntityFieldWithoutItsEntityClonesTheOwner() throws Exception {
		newKind("Pony");
		long id = newKind("Page");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + id, "keyMode", "ID",
				"newField_name", "pony", "newField_type", "Entity", "newField_defaultValue", "Pony");
		Key pony = newEntity("Pony", "Dapple", "1");
		Key page = newEntity("Page", "Tom", "2");
		// First case: the pony field is unset, and Clone All still succeeds.
		assertTrue(location(post("type", "cloneAllDataEntity", "entityKey", page.toString(), "drillinto", "pony")).contains("message=Cloned"));
		String ridden = location(post("type", "newEntity", "entityKind", "Page", "name", "Dick", "pony", pony.toString()));
		// Second case: the pony is deleted directly and memcache cleared, so the field refers to a
		// missing entity.
		DatastoreServiceFactory.getDatastoreService().delete(pony);
		MemcacheServiceFactory.getMemcacheService().clearAll();
		String clone = location(post("type", "cloneAllDataEntity", "entityKey", "Page(" + ridden.replaceAll(".*%28(\\d+)%29.*", "$1") + ")", "drillinto", "pony"));
		assertTrue(clone, clone.contains("message=Cloned"));
	}

	/** Copy values from.. then Save Changes: the copy gets embedded items of its own holding the source's item values. */
	@Test
	public void copyValuesFromGivesTheCopyTheSourcesEmbeddedItems() throws Exception {
		newKind("Rower");
		long galley = newKind("Galley");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + galley, "labelField", "name", "keyMode", "ID",
				"newField_name", "rowers", "newField_type", "EmbeddedEntityCollection", "newField_defaultValue", "Rower");
		Key argo = newEntity("Galley", "Argo", "1"), copy = newEntity("Galley", "Hulk", "2");
		for (Key galleyKey : new Key[] {argo, copy})
			assertEquals(200, post("type", "EmbeddedEntityCollectionAdd", "fieldId", "f|" + enc(galleyKey.toString()) + "|rowers").statusCode());
		post("type", "saveEntity", "entityKey", argo.toString(), "f|" + enc(argo + "@rowers[0]") + "|name", "Jason");
		try (WebClient browser = new WebClient()) {
			// Every prompt is answered with the source key, which is what Copy values from.. asks
			// for.
			browser.setPromptHandler((page, message, defaultValue) -> argo.toString());
			HtmlPage page = browser.getPage(base + "dataeditor.jsp?entityKey=" + enc(copy.toString()));
			// Page scripts get up to 30 seconds to finish before the next step.
			browser.waitForBackgroundJavaScript(30000);
			page.<HtmlInput>getFirstByXPath("//input[@value='Copy values from..']").click();
			browser.waitForBackgroundJavaScript(30000);
			HtmlPage saved = page.<HtmlInput>getFirstByXPath("//input[@value='Save Changes']").click();
			assertTrue(saved.getUrl().toString(), saved.getUrl().toString().contains("message=Saved"));
		}
		DatastoreService ds = DatastoreServiceFactory.getDatastoreService();
		List<EmbeddedEntity> rowers = (List<EmbeddedEntity>) ds.get(copy).getProperty("rowers");
		EmbeddedEntity jason = ((List<EmbeddedEntity>) ds.get(argo).getProperty("rowers")).get(0);
		// The copy takes the source's name; its single rower has the source rower's name but a key
		// of its own.
		assertEquals("Argo", ds.get(copy).getProperty("name"));
		assertEquals(1, rowers.size());
		assertEquals("Jason", rowers.get(0).getProperty("name"));
		assertFalse(jason.getKey().equals(rowers.get(0).getKey()));
	}

	/** Clone All on a page drilled into an entity list and an entity field clones the entity field's entity, not the list's. */
	@Test
	public void cloneAllDrilledIntoAnEntityListClonesTheOtherFieldsAndLeavesTheListsChildren() throws Exception {
		newKind("Steed");
		long squire = newKind("Squire"), paladin = newKind("Paladin");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + squire, "keyMode", "ID",
				"newField_name", "paladin", "newField_type", "Entity", "newField_defaultValue", "Paladin");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + paladin, "keyMode", "ID",
				"newField_name", "squires", "newField_type", "EntityList", "newField_defaultValue", "Squire|paladin",
				"newField_name", "steed", "newField_type", "Entity", "newField_defaultValue", "Steed");
		Key roland = newEntity("Paladin", "Roland", "1"), steed = newEntity("Steed", "Veillantif", "2");
		post("type", "saveEntity", "entityKey", roland.toString(), "f|" + enc(roland.toString()) + "|steed", steed.toString());
		post("type", "newEntity", "entityKind", "Squire", "name", "Turpin", "paladin", roland.toString());
		String clone;
		try (WebClient browser = new WebClient()) {
			// drillinto is given twice, once for the squires list and once for the steed field.
			HtmlPage page = browser.getPage(base + "dataeditor.jsp?entityKey=" + enc(roland.toString()) + "&drillinto=squires&drillinto=steed");
			browser.waitForBackgroundJavaScript(30000);
			page.<HtmlInput>getFirstByXPath("//input[@value='Clone All']").click();
			browser.waitForBackgroundJavaScript(30000);
			// The outcome is read from the window's current page, since the click ends on the
			// redirect's page.
			clone = browser.getCurrentWindow().getEnclosedPage().getUrl().toString();
		}
		assertTrue(clone, clone.contains("message=Cloned"));
		DatastoreService ds = DatastoreServiceFactory.getDatastoreService();
		Key cloneSteed = (Key) ds.get(KeyFactory.createKey("Paladin", Long.parseLong(clone.replaceAll(".*%28(\\d+)%29.*", "$1")))).getProperty("steed");
		assertFalse(steed.equals(cloneSteed));
		assertEquals("Veillantif", ds.get(cloneSteed).getProperty("name"));
		// Still one Squire: the list's children are not cloned.
		assertEquals(1, ds.prepare(new Query("Squire")).countEntities(com.google.appengine.api.datastore.FetchOptions.Builder.withDefaults()));
	}

	/** The schema editor's CSV export of list, 2D list, map, embedded and aspect fields imports back as the same values. */
	@Test
	public void csvExportOfListMapEmbeddedAndAspectFieldsImportsBackAsTheSameEntities() throws Exception {
		post("type", "newSchemaAspect", "name", "Cursed");
		newKind("Coin");
		long id = newKind("Chest");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + id, "keyMode", "ID",
				"newField_name", "tags", "newField_type", "StringCollection", "newField_defaultValue", "",
				"newField_name", "odds", "newField_type", "StringStringMap", "newField_defaultValue", "",
				"newField_name", "coins", "newField_type", "EmbeddedEntityCollection", "newField_defaultValue", "Coin",
				"newField_name", "curses", "newField_type", "AspectCollection", "newField_defaultValue", "",
				"newField_name", "grid", "newField_type", "String2DCollection", "newField_defaultValue", "",
				"newField_name", "rooms", "newField_type", "EmbeddedEntity2DCollection", "newField_defaultValue", "Coin");
		Key chest = newEntity("Chest", "Oak", "3");
		String field = "f|" + enc(chest.toString());
		for (int i = 0; i < 2; i++)
			assertEquals(200, post("type", "EmbeddedEntityCollectionAdd", "fieldId", field + "|coins").statusCode());
		// Each repeated value is one item; ####### Newline ends a row of a 2D field, so grid gets
		// the row a and b, c then the row d, and rooms one row Hall.
		assertTrue(location(post("type", "saveEntity", "entityKey", chest.toString(), field + "|tags", "gold, old", field + "|tags", "say \"hi\"",
				field + "|odds", "{{win}}1, 2", field + "|odds", "{{lose}}3", field + "|curses", "Cursed",
				field + "|grid", "a", field + "|grid", "b, c", field + "|grid", "####### Newline", field + "|grid", "d", field + "|grid", "####### Newline",
				field + "|rooms", "Hall", field + "|rooms", "####### Newline",
				field + enc("@coins[0]") + "|name", "Doubloon", field + enc("@coins[1]") + "|price", "1")).contains("message=Saved"));
		DatastoreService ds = DatastoreServiceFactory.getDatastoreService();
		Entity before = ds.get(chest);
		// Row lengths go to grid|metadata: row 1 has a and b, c, 2 cells, and row 2 has d, 1 cell,
		// giving [2, 1]; rooms has [1].
		assertEquals(List.of(2L, 1L), before.getProperty("grid|metadata"));
		assertEquals(List.of(1L), before.getProperty("rooms|metadata"));

		// The CSV comes back in the response body.
		String csv = post("type", "exportCSV", "schemaEntityName", "Chest").body();
		ds.delete(chest);
		MemcacheServiceFactory.getMemcacheService().clearAll();
		String imported = location(post("type", "importCSV", "schemaEntityName", "Chest", "csvData", csv));
		// The outcome message is form-encoded, hence the plus signs.
		assertTrue(imported, imported.contains("Imported+1+Chest"));
		Entity again = ds.get(chest);
		// Every field, the metadata lists included, must equal its value before the delete.
		for (String name : new String[] {"name", "price", "tags", "odds", "coins", "curses", "grid", "grid|metadata", "rooms", "rooms|metadata"})
			assertEquals(name, before.getProperty(name), again.getProperty(name));
		try (WebClient browser = new WebClient()) {
			HtmlPage page = browser.getPage(base + "dataeditor.jsp?entityKey=" + enc(chest.toString()));
			browser.waitForBackgroundJavaScript(30000);
			assertFalse(page.asNormalizedText(), page.asNormalizedText().contains("field had an error"));
			// The span that holds the rooms input must read Hall when the page is rendered.
			assertEquals("Hall", page.<HtmlElement>getFirstByXPath("//span[input[@name='" + field + "|rooms']]").getTextContent());
		}
	}

	/** The page script in a browser: an embedded collection's new item is saved with the entity. */
	@Test
	public void pageScriptSavesAnEmbeddedCollectionsNewItem() throws Exception {
		newKind("Crew");
		long ship = newKind("Ship");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + ship, "labelField", "name", "keyMode", "ID",
				"newField_name", "crew", "newField_type", "EmbeddedEntityCollection", "newField_defaultValue", "Crew");
		Key ark = newEntity("Ship", "Ark", "1");
		try (WebClient browser = new WebClient()) {
			HtmlPage page = browser.getPage(base + "dataeditor.jsp?entityKey=" + enc(ark.toString()));
			browser.waitForBackgroundJavaScript(30000);
			page.<HtmlInput>getFirstByXPath("//input[@value='New Item']").click();
			browser.waitForBackgroundJavaScript(30000);
			HtmlPage saved = page.<HtmlInput>getFirstByXPath("//input[@value='Save Changes']").click();
			assertTrue(saved.getUrl().toString(), saved.getUrl().toString().contains("message=Saved"));
		}
		List<EmbeddedEntity> crew = (List<EmbeddedEntity>) DatastoreServiceFactory.getDatastoreService().get(ark).getProperty("crew");
		assertEquals(1, crew.size());
		// The new item's key has the field's embedded kind Crew.
		assertEquals("Crew", crew.get(0).getKey().getKind());
	}

	/** A page with quotes in its 2D list cells shows them as typed, and a Save of it unchanged keeps every 2D value. */
	@Test
	public void pageSavedUnchangedKeeps2DCellsWithQuotes() throws Exception {
		newKind("Bunk");
		long id = newKind("Barracks");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + id, "labelField", "name", "keyMode", "ID",
				"newField_name", "grid", "newField_type", "String2DCollection", "newField_defaultValue", "",
				"newField_name", "mates", "newField_type", "Entity2DCollection", "newField_defaultValue", "Bunk",
				"newField_name", "beds", "newField_type", "EmbeddedEntity2DCollection", "newField_defaultValue", "Bunk");
		Key fort = newEntity("Barracks", "Fort", "1"), bunk = newEntity("Bunk", "Top \"hi\"", "2");
		String field = "f|" + enc(fort.toString());
		// Quotes and an apostrophe go into the grid cells, and a Bunk whose name has quotes into
		// mates.
		post("type", "saveEntity", "entityKey", fort.toString(), field + "|grid", "say \"hi\"", field + "|grid", "O'Brien",
				field + "|grid", "####### Newline", field + "|mates", bunk.toString(), field + "|mates", "####### Newline",
				field + "|beds", "Hall", field + "|beds", "####### Newline");
		// A second save names the embedded bed item, with quotes.
		post("type", "saveEntity", "entityKey", fort.toString(), field + enc("@beds[0]") + "|name", "Bunk \"low\"");
		DatastoreService ds = DatastoreServiceFactory.getDatastoreService();
		// The stored state before the browser round trip; the unchanged save must reproduce it.
		Entity before = ds.get(fort);
		try (WebClient browser = new WebClient()) {
			HtmlPage page = browser.getPage(base + "dataeditor.jsp?entityKey=" + enc(fort.toString()));
			browser.waitForBackgroundJavaScript(30000);
			String text = page.asNormalizedText();
			assertTrue(text, text.contains("say \"hi\"") && text.contains("O'Brien") && text.contains("Bunk \"low\""));
			HtmlPage saved = page.<HtmlInput>getFirstByXPath("//input[@value='Save Changes']").click();
			assertTrue(saved.getUrl().toString(), saved.getUrl().toString().contains("message=Saved"));
		}
		Entity again = ds.get(fort);
		// The 2D values and their metadata must all come back equal.
		for (String name : new String[] {"grid", "grid|metadata", "mates", "mates|metadata", "beds", "beds|metadata"})
			assertEquals(name, before.getProperty(name), again.getProperty(name));
	}

	@Test
	public void aspectFieldWithoutEditorConfigIsLoaded() throws Exception {
		Entity definition = new Entity("aspect_definition", "plain");
		// The field carries only name, type and elementClass, with no editor settings.
		definition.setProperty("data", "{\"aspects\":[{\"name\":\"Plain\",\"abstract\":false,\"fields\":[{\"name\":\"size\",\"type\":\"simple\",\"elementClass\":\"Long\"}]}]}");
		DatastoreServiceFactory.getDatastoreService().put(definition);
		// Loading the stored definition must still find the size field.
		assertTrue(AspectDefinitionService.INSTANCE.loadAspectDefinitions(DatastoreHolder.getDatastore(), "plain").getSchemaAspectByName("Plain").getFieldByName("size") != null);
	}

	/** The schema editor's Select keeps the chosen aspect definition for the session, whose aspects it then lists. */
	@Test
	public void schemaEditorListsTheSelectedAspectDefinitionsAspects() throws Exception {
		Entity definition = new Entity("aspect_definition", "glowing");
		definition.setProperty("creationDate", new Date());
		definition.setProperty("data", "{\"aspects\":[{\"name\":\"Glow\",\"description\":\"Shines\",\"abstract\":false}]}");
		DatastoreServiceFactory.getDatastoreService().put(definition);
		try (WebClient browser = new WebClient()) {
			HtmlPage page = browser.getPage(base + "schemaeditor.jsp");
			browser.waitForBackgroundJavaScript(30000);
			// Before Select the aspect's description isn't on the page; after it the chosen
			// definition's aspects are listed.
			assertFalse(page.asNormalizedText().contains("Shines"));
			page.<HtmlInput>getFirstByXPath("//input[@value='Select']").click();
			browser.waitForBackgroundJavaScript(30000);
			assertTrue(((HtmlPage) browser.getCurrentWindow().getEnclosedPage()).asNormalizedText().contains("Shines"));
		}
	}

	@Test
	public void imageIsUploadedListedRenamedAndDeleted() throws Exception {
		// A multipart body built by hand, with one part named images whose content is the same
		// bytes as PNG below.
		String boundary = "----gefhosttest";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"images\"; filename=\"ship.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// The upload form's action on the page of folder art/
		HttpResponse<String> uploaded = http.send(HttpRequest.newBuilder(URI.create(base + "imagemanagement?path=art%2F"))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
		// The upload answers with a redirect rather than a page.
		assertEquals(302, uploaded.statusCode());
		assertTrue(get("imagemanagement?path=art/").body().contains(">art/ship.png</a>"));
		// Minimal H5L JSON for an 8 by 8 image with no markers.
		String h5l = "{\"imageName\":\"ship\",\"imageWidth\":8,\"imageHeight\":8,\"markers\":[]}";
		assertEquals(200, post("type", "IMSaveH5L", "resourceId", "art/ship.png", "h5lJsonData", h5l).statusCode());
		assertTrue(get("h5limageeditor?resourceId=art%2Fship.png").body().contains("H5L file: art/ship.png.h5l"));

		// Each image command answers 200, and the folder list then shows the outcome.
		assertEquals(200, post("type", "IMRenameResource", "resourceToRename", "art/ship.png", "newName", "art/boat.png").statusCode());
		String listed = get("imagemanagement?path=art/").body();
		assertTrue(listed, listed.contains(">art/boat.png</a>") && !listed.contains(">art/ship.png</a>"));

		assertEquals(200, post("type", "IMDeleteResources", "resourcesToDelete", "art/boat.png").statusCode());
		assertFalse(get("imagemanagement?path=art/").body().contains("art/boat.png"));
	}

	/**
	 * Content for every browser upload, also compared with what the host serves back.
	 */
	private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

	/** The image page of the folder, after its Upload form has put the file name with PNG's bytes there. */
	private static HtmlPage uploadFromPage(WebClient browser, String folder, String name) throws Exception {
		// A fresh temp directory for each call keeps file names from colliding between uploads.
		File file = new File(Files.createTempDirectory("gefhosttest").toFile(), name);
		Files.write(file.toPath(), PNG);
		HtmlPage page = browser.getPage(base + "imagemanagement?path=" + enc(folder));
		browser.waitForBackgroundJavaScript(30000);
		page.<HtmlFileInput>getFirstByXPath("//input[@type='file']").setFiles(file);
		return page.<HtmlInput>getFirstByXPath("//input[@value='Upload']").click();
	}

	/** Fills the text inputs of the button's form, clicks the button and answers the page the browser shows next. */
	private static HtmlPage submitForm(WebClient browser, HtmlPage page, String button, String... nameValues) throws Exception {
		// The form is found from the button, so the names given must be inputs of that same form.
		HtmlInput submit = page.getFirstByXPath("//input[@value='" + button + "']");
		HtmlForm form = submit.getEnclosingForm();
		for (int i = 0; i < nameValues.length; i += 2)
			form.getInputByName(nameValues[i]).setValue(nameValues[i + 1]);
		submit.click();
		browser.waitForBackgroundJavaScript(30000);
		// The page is read from the window because the click may end on a redirected page.
		return (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
	}

	/** The image page's New folder, Rename and Delete in a browser show the folder's list again with the outcome; an error in an alert. */
	@Test
	public void imagePageFormsShowTheListAgainWithTheOutcome() throws Exception {
		try (WebClient browser = new WebClient()) {
			List<String> alerts = new ArrayList<>();
			browser.setAlertHandler((page, message) -> alerts.add(message));
			// crate.png is uploaded into props/, then props/empty/ is created from the page that
			// follows.
			HtmlPage page = submitForm(browser, uploadFromPage(browser, "props/", "crate.png"), "Create", "path", "props/empty/");
			assertTrue(page.getUrl().toString(), page.getUrl().toString().endsWith("imagemanagement?path=props%2F"));
			// The new folder's link resolves to that folder's list, with its path encoded.
			assertEquals(base + "imagemanagement?path=props%2Fempty%2F", page.getFullyQualifiedUrl(page.getAnchorByText("props/empty").getHrefAttribute()).toString());
			page = submitForm(browser, page, "Rename", "resourceToRename", "props/crate.png", "newName", "props/barrel.png");
			assertTrue(page.asXml(), page.getAnchors().stream().anyMatch(a -> a.asNormalizedText().equals("props/barrel.png")));
			page = submitForm(browser, page, "Delete", "resourcesToDelete", "props/barrel.png");
			assertFalse(page.asXml(), page.asXml().contains("props/barrel.png"));
			// An empty new name is refused in the page: the one alert collected carries the
			// message.
			submitForm(browser, page, "Rename", "resourceToRename", "props/a.png", "newName", "");
			assertEquals(List.of("New name cannot be empty."), alerts);
		}
	}

	/** The image page's links and the H5L editor's picture point at this host, which serves the stored image there. */
	@Test
	public void storedImagesAreServedWhereThePagesPointAtThem() throws Exception {
		try (WebClient browser = new WebClient()) {
			HtmlPage page = uploadFromPage(browser, "icons/", "star.png");
			HtmlAnchor link = page.getAnchorByText("icons/star.png");
			// Links are absolute, under storage/gef-images/ followed by the stored path.
			assertEquals(base + "storage/gef-images/icons/star.png", link.getHrefAttribute());
			WebResponse image = link.click().getWebResponse();
			assertEquals("image/png", image.getContentType());
			// The host serves the stored bytes unchanged, as image/png.
			assertArrayEquals(PNG, image.getContentAsStream().readAllBytes());
			HtmlPage editor = page.getAnchorByText("Edit H5L").click();
			// The H5L editor's picture uses the same URL as the list's link.
			assertEquals(link.getHrefAttribute(), editor.<HtmlImage>getFirstByXPath("//img").getSrcAttribute());
		}
	}

	/** The H5L editor's Save H5L shows the editor again, with the saved .h5l's content. */
	@Test
	public void h5lEditorShowsTheSavedH5l() throws Exception {
		try (WebClient browser = new WebClient()) {
			HtmlPage editor = uploadFromPage(browser, "hulls/", "hull.png").getAnchorByText("Edit H5L").click();
			editor.<HtmlTextArea>getFirstByXPath("//textarea").setText("{\"imageName\":\"hull\",\"imageWidth\":8,\"imageHeight\":4,\"markers\":"
					+ "[{\"spriteTypeId\":\"hull\",\"type\":\"Thruster\",\"shape\":\"MarkerCircle\",\"label\":\"engine\",\"x\":1,\"y\":2,\"size\":3}]}");
			editor = submitForm(browser, editor, "Save H5L");
			assertTrue(editor.getUrl().toString(), editor.getUrl().toString().contains("h5limageeditor?resourceId=hulls%2Fhull.png"));
			String h5l = editor.<HtmlElement>getFirstByXPath("//pre").getTextContent();
			// The saved .h5l is plain lines: a version header, the image name twice, then each
			// marker's label, type, spriteTypeId, shape, x, y and size, so this marker ends
			// engine, Thruster, hull, MarkerCircle, 1, 2, 3.
			assertTrue(h5l, h5l.startsWith("file version:\n1\nimage:\nhull\nhull\n") && h5l.endsWith("H5ESpriteTypeMarker:\nengine\nThruster\nhull\nMarkerCircle\n1\n2\n3"));
		}
	}

	/** A filter list field names the kind whose fields it filters; its expressions are saved. */
	@Test
	public void fieldFilterListNamingAKindSavesItsExpressions() throws Exception {
		newKind("Quiver");
		long id = newKind("Archer");
		post("type", "saveSchemaEntity", "schemaEntityId", "" + id, "keyMode", "ID",
				"newField_name", "arrows", "newField_type", "FieldFilterCollection", "newField_defaultValue", "Quiver");
		Key archer = newEntity("Archer", "Robin", "1");
		HttpResponse<String> saved = post("type", "saveEntity", "entityKey", archer.toString(), "f|" + enc(archer.toString()) + "|arrows", "price>=2");
		assertTrue(location(saved), location(saved).contains("message=Saved"));
		// The expressions are stored under arrows|expression.
		assertEquals(List.of("price>=2"), DatastoreServiceFactory.getDatastoreService().get(archer).getProperty("arrows|expression"));
	}

	@Test
	public void schemaEntitiesAddedHiddenAreHidden() {
		// The schema is built directly, with no host involved.
		StaticDBSchema schema = new StaticDBSchema();
		assertTrue(schema.getSchemaEntityByName("SchemaField").isHidden());
		assertFalse(schema.getSchemaEntityByName("EditorPermissions").isHidden());
	}

	@Test
	public void unknownKindsAndMissingParametersGetTheEditorsErrors() throws Exception {
		assertTrue(get("dataeditor.jsp?entitiesSearchType=Nothing").body().contains("Nothing does not exist in the schema."));
		// The error travels form-encoded in the redirect Location.
		assertTrue(location(post("type", "newEntity", "entityKind", "Nothing")).contains("error=Nothing+is+an+invalid+Schema+Entity+name"));

		HttpResponse<String> unknownCommand = post("type", "NoSuchCommand");
		assertEquals(400, unknownCommand.statusCode());
		assertTrue(unknownCommand.body().contains("Unknown request type: NoSuchCommand"));
		// A post without a type gets 400, as does an import with no data.
		assertEquals(400, post("name", "x").statusCode());
		assertEquals(400, get("api/v1/import/").statusCode());
		// A rename without newName gets 400 with the same message the image page shows in its
		// alert.
		HttpResponse<String> noName = post("type", "IMRenameResource", "resourceToRename", "art/a.png");
		assertEquals(400, noName.statusCode());
		assertTrue(noName.body().contains("New name cannot be empty."));
	}
}
