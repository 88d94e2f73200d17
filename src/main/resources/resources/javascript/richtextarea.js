/* Rich text editing used by RichTextareaTag: generate_wysiwyg(id) hides the textarea, shows an
   editable area with a small toolbar in its place, and writes the area's content back into the
   textarea as XHTML (well-formed, as the XML store needs) as it changes and when the form is submitted. */
function generate_wysiwyg(id) {
	var textarea = document.getElementById(id);
	var toolbar = document.createElement('div');
	var area = document.createElement('div');
	var save = function() {
		var xhtml = '';
		for (var n = area.firstChild; n; n = n.nextSibling) xhtml += new XMLSerializer().serializeToString(n);
		textarea.value = xhtml.replace(/ xmlns="http:\/\/www\.w3\.org\/1999\/xhtml"/g, '');
	};
	var commands = [['bold', '<b>B</b>'], ['italic', '<i>I</i>'], ['underline', '<u>U</u>'],
		['insertunorderedlist', '&bull;']];
	for (var i = 0; i < commands.length; i++) {
		var button = document.createElement('button');
		button.type = 'button';
		button.innerHTML = commands[i][1];
		button.setAttribute('data-command', commands[i][0]);
		button.onmousedown = function(e) { e.preventDefault(); };
		button.onclick = function() {
			document.execCommand(this.getAttribute('data-command'), false, null);
			save();
		};
		toolbar.appendChild(button);
	}
	area.id = id + '_wysiwyg';
	area.className = 'wysiwyg';
	area.contentEditable = 'true';
	area.style.cssText = 'border:1px solid #888;padding:2px;min-height:' + (textarea.offsetHeight || 100)
		+ 'px;width:' + (textarea.offsetWidth || 400) + 'px';
	area.innerHTML = textarea.value;
	area.oninput = save;
	area.onblur = save;
	if (textarea.form) textarea.form.addEventListener('submit', save);
	textarea.style.display = 'none';
	textarea.parentNode.insertBefore(toolbar, textarea);
	textarea.parentNode.insertBefore(area, textarea);
}
