/*
 * The data editor pages' own functions, as the markup that Editor, SchemaEditor, Visualizer, Simulator
 * and the field types write calls them. Requests go to the gef servlet (GEFServlet): its form actions
 * answer with a redirect to the page, its commands (type=<GEFCommand name>) with JSON.
 */

// A field's element by the id its markup passes (some callers escape '|' for jQuery selectors).
function gefById(id) {
	return document.getElementById(String(id).replace(/\\/g, ''));
}

// A field's form inputs, by their name: the data field id f|<url-encoded entity key>|<field name>.
function gefByName(fieldId) {
	return $(document.getElementsByName(String(fieldId).replace(/\\/g, '')));
}

// Posts the fields as a form, so the page follows the servlet's redirect. An array value sends the name once per item.
function gefSubmit(data) {
	var form = $('<form method="POST" action="gef"></form>').appendTo('body');
	$.each(data, function(name, values) {
		$.each([].concat(values), function(i, value) {
			$('<input type="hidden"/>').attr('name', name).val(value).appendTo(form);
		});
	});
	form.submit();
}

// Runs a GEFCommand; done gets the reply's callbackData. FullPageRefresh reloads the page.
function gefCommand(type, data, done) {
	$.post('gef', $.extend({type: type}, data), null, 'json').done(function(reply) {
		if (reply.javascriptResponse == 'FullPageRefresh')
			location.reload();
		else if (done)
			done(reply.callbackData);
	}).fail(function(xhr) {
		alert(xhr.responseJSON && xhr.responseJSON.error || xhr.status + ' ' + xhr.statusText);
	});
}

// The Editor wraps each field in a div whose id is 'container-' and the field id with '|' as '-'.
function gefReplaceField(fieldId, html) {
	var id = fieldId.indexOf('container-') == 0 ? fieldId : 'container-' + fieldId.replace(/\|/g, '-');
	$(gefById(id)).html(html);
}

// The page again, with a request parameter set to 'true' or, when it is set, left out.
function gefToggleParameter(name) {
	var url = new URL(location.href);
	if (url.searchParams.get(name))
		url.searchParams.delete(name);
	else
		url.searchParams.set(name, 'true');
	location.href = url.toString();
}

function openEntity(key) {
	window.open('dataeditor.jsp?entityKey=' + encodeURIComponent(key));
}

function openAutocompleteList(arrow) {
	$(arrow).prev().focus().autocomplete('search', '');
}

// ***** Fields *****

function nullifyField(event, fieldId) {
	gefCommand('FieldNullify', {fieldId: fieldId}, function(data) {
		gefReplaceField(fieldId, data.fieldHtml);
	});
}

function loadField(entityKey, fieldName) {
	location.href = location.href + (location.search ? '&' : '?') + 'drillinto=' + encodeURIComponent(fieldName);
}

function newSubEntity(kind, parentKey, fieldName) {
	var data = {type: 'newEntity', entityKind: kind};
	data[fieldName] = parentKey;
	gefSubmit(data);
}

// Creates an entity of the kind and puts its key into the field's text box.
function fieldTypeEntity_newEntity(fieldId, kind, keyMode) {
	var data = {type: 'newEntity', entityKind: kind};
	if (keyMode == 'Name' && !(data.keyName = prompt('Enter the new ' + kind + '`s key name:', '')))
		return;
	// The servlet answers with the new entity's page, or the search page showing the error.
	$.post('gef', data).done(function(html) {
		var page = new DOMParser().parseFromString(html, 'text/html');
		var key = page.querySelector('form input[name=entityKey]');
		if (key)
			gefByName(fieldId).val(key.value);
		else
			alert($(page).find('.error').text());
	});
}

function fieldTypeEntity_newEmbeddedEntity(fieldId, entityKey, fieldName, kind) {
	gefCommand('EmbeddedEntityNew', {fieldId: fieldId, entityKey: entityKey, fieldName: fieldName, kind: kind}, function(data) {
		gefReplaceField(fieldId, data.fieldHtml);
	});
}

function embeddedEntityCollection_add(event, fieldId) {
	gefCommand('EmbeddedEntityCollectionAdd', {fieldId: fieldId}, function(data) {
		gefReplaceField(fieldId, data.fieldHtml);
	});
}

function shardedCounterIncrement(button) {
	gefSubmit({type: 'shardedCounterIncrement', ref: $(button).attr('ref')});
}

function shardedCounterZero(button) {
	gefSubmit({type: 'shardedCounterZero', ref: $(button).attr('ref')});
}

function shardedCounterNullify(button) {
	gefSubmit({type: 'shardedCounterNullify', ref: $(button).attr('ref')});
}

// ***** Lists and maps (multiple selects; the form sends every option, see the submit handler) *****

function gefOption(value, text) {
	return $('<option></option>').val(value).text(text == null ? value : text);
}

function addItemToList(listId, value) {
	if (value != null)
		$(gefById(listId)).append(gefOption(value));
}

// The three flags tell only whether the field names a kind.
function addEntityItemToList(kind, filter, hasKind, unused, hasKindToo, listId) {
	var key = prompt('Enter the key of the entity to add:', kind ? kind + '(' : '');
	if (key)
		addItemToList(listId, key);
}

function deleteItemFromList(listId) {
	$(gefById(listId)).find('option:selected').remove();
}

function cloneItemInList(listId) {
	$(gefById(listId)).find('option:selected').each(function() {
		$(this).clone().prop('selected', false).insertAfter(this);
	});
}

function moveItemUp(listId) {
	$(gefById(listId)).find('option:selected').each(function() {
		$(this).insertBefore($(this).prev(':not(:selected)'));
	});
}

function moveItemDown(listId) {
	$($(gefById(listId)).find('option:selected').get().reverse()).each(function() {
		$(this).insertAfter($(this).next(':not(:selected)'));
	});
}

// Map entries are options valued {{key}}value, shown as key = value.
function reformatMap(listId) {
	$(gefById(listId)).find('option').each(function() {
		$(this).text(this.value.replace(/^\{\{(.*?)\}\}/, '$1 = '));
	});
}

function addItemToMap(listId, key, value) {
	if (key == null || value == null)
		return;
	$(gefById(listId)).append(gefOption('{{' + key + '}}' + value));
	reformatMap(listId);
}

function editItemInMap(listId) {
	$(gefById(listId)).find('option:selected').each(function() {
		var parts = /^\{\{(.*?)\}\}(.*)$/.exec(this.value) || ['', '', this.value];
		var value = prompt('Enter the value for ' + parts[1] + ':', parts[2]);
		if (value != null)
			this.value = '{{' + parts[1] + '}}' + value;
	});
	reformatMap(listId);
}

// ***** 2D collections: rows of hidden cells named by the field id, each row ended by a newline cell *****

function gefAdd2DRow(event, fieldId, value, label) {
	var table = gefByName(fieldId).first().nextAll('.field-2dcollection-table').first();
	var row = $('<div class="field-2dcollection-row"></div>').insertBefore(table.children().last());
	var index = row.index();
	$('<a title="Add a new column">+</a>').click(function(e) { gefAdd2DCell(fieldId, index); }).appendTo(row);
	$('<input type="hidden"/>').attr('name', fieldId).val('####### Newline').appendTo(row);
	gefAdd2DCell(fieldId, index, value, label);
}

// The field types write a cell's quotes in the page script as character references (FieldType.textToJavascript).
function gefUnquote(text) {
	return text == null ? text : text.replace(/&#34;/g, '"').replace(/&#39;/g, "'");
}

function gefAdd2DCell(fieldId, row, value, label) {
	value = gefUnquote(value);
	label = gefUnquote(label);
	if (value == null && (value = prompt('Enter the value:', '')) == null)
		return;
	var table = gefByName(fieldId).first().nextAll('.field-2dcollection-table').first();
	var cell = $('<span class="field-2dcollection-cell"></span>').text(label == null ? value : label).attr('title', value);
	cell.append($('<input type="hidden"/>').attr('name', fieldId).val(value));
	cell.insertBefore(table.children().eq(row).children('a').last());
}

function addRow_2DCollection(event, unused, fieldId, value, label) {
	gefAdd2DRow(event, fieldId, value, label);
}

function addColumn_2DCollection(event, fieldId, row, value, label) {
	gefAdd2DCell(fieldId, row, value, label);
}

// An entity cell comes as key:label (FieldTypeEntity2DCollection.getStringOfValue); its input holds the key.
function gefEntityCell(value) {
	return /^(.*?\)):([\s\S]*)$/.exec(value) || [null, value];
}

function addRow_Entity2DCollection(event, fieldId, kind, filter, value) {
	var cell = gefEntityCell(value);
	gefAdd2DRow(event, fieldId, cell[1], cell[2]);
}

function addColumn_Entity2DCollection(event, fieldId, row, kind, filter, value) {
	var cell = gefEntityCell(value);
	gefAdd2DCell(fieldId, row, cell[1], cell[2]);
}

function addRow_EmbeddedEntity2DCollection(event, fieldId, value, name) {
	gefAdd2DRow(event, fieldId, value, name);
}

function addColumn_EmbeddedEntity2DCollection(event, fieldId, row, value, name) {
	gefAdd2DCell(fieldId, row, value, name);
}

// ***** Search results *****

function onToggleTableMode() {
	gefToggleParameter('tablemode');
}

function onEditEntireColumn(fieldName) {
	var value = prompt('Enter the ' + fieldName + ' for every entity in the table:', '');
	if (value != null)
		$('.tabular-entity-results-table').find('[name$="|' + fieldName + '"]').val(value);
}

function selectSearchEntity(event) {
	if (!$(event.target).is('a, input'))
		$(event.currentTarget).find('.search-entity-check').prop('checked', function(i, checked) { return !checked; });
}

function selectNext1000SearchEntities() {
	$('.search-entity-check:not(:checked)').slice(0, 320).prop('checked', true);
}

function deleteSelectedEntities() {
	var keys = $('.search-entity-check:checked').map(function() { return $(this).attr('entityKey'); }).get();
	if (keys.length > 0 && confirm('Delete ' + keys.length + ' entities?'))
		gefSubmit({type: 'deleteDataEntity', entityKey: keys});
}

function testConstructDefGroup(id) {
	gefCommand('TestConstructDefGroup', {entityId: id}, function(data) { alert(JSON.stringify(data)); });
}

// ***** Image management and the H5L editor *****

// Their forms (class gef-command) run the form's type as a GEFCommand, then show the page again with the outcome.
$(document).on('submit', 'form.gef-command', function(event) {
	event.preventDefault();
	var data = {};
	$.each($(this).serializeArray(), function(i, field) { data[field.name] = field.value; });
	gefCommand(data.type, data, function() { location.reload(); });
});

// ***** Schema editor *****

function newSchemaField(before) {
	$('<li class="fieldItem">'
			+ '<input type="text" name="newField_name" placeholder="Field name"/> '
			+ '<input type="text" name="newField_defaultValue" placeholder="Default value"/> '
			+ '<input type="text" name="newField_type" class="textbox_fieldtype" placeholder="Field type"/>'
			+ '<input type="text" name="newField_description" placeholder="Field description"/></li>').insertBefore(before);
}

function clearPrimaryField() {
	$('input[name=labelField]').prop('checked', false);
}

function selectAspectDefinition() {
	gefSubmit({type: 'selectAspectDefinition', aspectDefinition: $('#aspectDefinition').val()});
}

function deleteSchemaField(schemaEntityId, fieldId) {
	gefSubmit({type: 'deleteSchemaField', schemaEntityId: schemaEntityId, fieldId: fieldId});
}

function deleteSchemaAspectField(schemaAspectId, fieldId) {
	gefSubmit({type: 'deleteSchemaAspectField', schemaEntityId: schemaAspectId, fieldId: fieldId});
}

// Clones the page's entity (under a new key name for kinds keyed by name); Clone All also clones the entities of the fields drilled into.
function cloneDataEntity(type) {
	var data = {type: type, entityKey: window.entityKey, drillinto: new URL(location.href).searchParams.getAll('drillinto')};
	if (window.entityKeyMode == 'Name' && !(data.keyName = prompt('Enter the clone`s key name:', '')))
		return;
	gefSubmit(data);
}

// The entity's own field inputs in a page, by field name (their names are f|<url-encoded key>|<field name>).
function gefFieldInputs(page, key) {
	var inputs = {};
	$(page).find('[name^="f|"]').each(function() {
		var parts = /^f\|([^|]*)\|(.*)$/.exec(this.name);
		if (parts && decodeURIComponent(parts[1].replace(/\+/g, ' ')) == key)
			(inputs[parts[2]] = inputs[parts[2]] || []).push(this);
	});
	return inputs;
}

// A list of the source's embedded items: the copy gets items of its own (EmbeddedEntityCollectionAdd) and the field values
// of the source's items, read from their pages, go first in the form, so Save Changes fills the items in before the list
// takes their keys.
function gefCopyEmbeddedItems(select, sourceKey) {
	var items = $(select).children('option').get(), copied = $('<div></div>'), next = $.when();
	if (!items.length || items[0].value.indexOf(sourceKey + '@') != 0)
		return;
	$(select).empty();
	copied.prependTo($(select).closest('form'));
	$.each(items, function(i, item) {
		next = next.then(function() {
			return $.when($.post('gef', {type: 'EmbeddedEntityCollectionAdd', fieldId: select.name}, null, 'json'),
					$.get('dataeditor.jsp', {entityKey: item.value}));
		}).then(function(added, page) {
			var key = added[0].callbackData.entityKey;
			$(select).append(gefOption(key, $(item).text()));
			$.each(gefFieldInputs(new DOMParser().parseFromString(page[0], 'text/html'), item.value), function(field, inputs) {
				$.each(inputs, function(j, input) {
					var values = $(input).is('select[multiple]') ? $(input).children('option').map(function() { return this.value; }).get() : [$(input).val()];
					$.each(values, function(k, value) {
						$('<input type="hidden"/>').attr('name', 'f|' + encodeURIComponent(key) + '|' + field).val(value).appendTo(copied);
					});
				});
			});
		});
	});
	next.fail(function(xhr) { alert(xhr.responseJSON && xhr.responseJSON.error || xhr.status + ' ' + xhr.statusText); });
}

// ***** The pages' buttons that carry only a class or name *****

$(function() {
	// A multiple select sends only its selected options: a list or map field sends all its items.
	$(document).on('submit', 'form', function() {
		$(this).find('select.list-field-input option, select.map-field-input option').prop('selected', true);
	});
	$(document).on('input', '.instant-filter', function() {
		var text = $(this).val().toLowerCase();
		$('.instant-filter-entry').each(function() {
			$(this).toggle($(this).find('.instant-filter-link').text().toLowerCase().indexOf(text) >= 0);
		});
	});
	$('input[name=newEntity]').click(function() {
		var data = {type: 'newEntity', entityKind: $('.entitiesSearchType').val()};
		if (window.keyMode == 'Name' && !(data.keyName = prompt('Enter the new entity`s key name:', '')))
			return;
		gefSubmit(data);
	});
	$('input[name=newSchemaEntity]').click(function() {
		var name = prompt('Enter the new schema entity`s name:', '');
		if (name)
			gefSubmit({type: 'newSchemaEntity', name: name});
	});
	$('input[name=newSchemaAspect]').click(function() {
		var name = prompt('Enter the new aspect`s name:', '');
		if (name)
			gefSubmit({type: 'newSchemaAspect', name: name});
	});
	$('.btnDeleteSchemaEntity, .btnDeleteSchemaAspect').click(function() {
		if (confirm('Delete this schema ' + ($(this).is('.btnDeleteSchemaAspect') ? 'aspect' : 'entity') + '? Its data stays.'))
			gefSubmit({type: $(this).is('.btnDeleteSchemaAspect') ? 'deleteSchemaAspect' : 'deleteSchemaEntity', schemaEntityId: window.schemaEntityId});
	});
	$('.btnCloneDataEntity').click(function() { cloneDataEntity('cloneDataEntity'); });
	$('.btnCloneAllDataEntity').click(function() { cloneDataEntity('cloneAllDataEntity'); });
	$('.btnDeleteDataEntity').click(function() {
		if (confirm('Permanently delete ' + window.entityKey + '?'))
			gefSubmit({type: 'deleteDataEntity', entityKey: window.entityKey});
	});
	$('.btnApplyModifier').click(function() {
		var modifier = prompt('Enter the key of the modifier to apply, e.g. Modifier(12):', '');
		if (modifier)
			gefSubmit({type: 'applyModifier', entityKey: window.entityKey, modifier: modifier});
	});
	$('.btnToggleJSONMode').click(function() { gefToggleParameter('json'); });
	// Fills the form with another entity's field values, read from its page; Save Changes stores them.
	$('.btnCopyValuesFrom').click(function() {
		var source = prompt('Enter the key of the entity to copy the values from:', window.entityKind + '(');
		if (source)
			$.get('dataeditor.jsp', {entityKey: source}).done(function(html) {
				var page = new DOMParser().parseFromString(html, 'text/html'), key = $(page).find('form input[name=entityKey]').val();
				if (!key)
					return alert($(page).find('.error, .problem').text() || source + ' was not found.');
				var from = gefFieldInputs(page, key);
				$.each(gefFieldInputs(document, window.entityKey), function(field, inputs) {
					$.each(from[field] && from[field].length == inputs.length ? inputs : [], function(i, input) {
						if ($(input).is('select'))
							gefCopyEmbeddedItems($(input).html($(from[field][i]).html())[0], key);
						else
							$(input).val($(from[field][i]).val());
					});
				});
			}).fail(function(xhr) { alert(source + ': ' + xhr.status + ' ' + xhr.statusText); });
	});
	$('#btnNewSet').click(function() {
		var name = prompt('Enter the new set`s name:', '');
		if (name)
			gefSubmit({type: 'newEntity', entityKind: 'SimulatorSet', name: name});
	});
	$('.btnTestConstructDefGroup').click(function() { testConstructDefGroup(window.entityId); });
});
