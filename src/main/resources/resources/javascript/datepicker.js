/* Date chooser used by DatePickerTag: new CalendarDateSelect(input, {year_range: n}) opens a
   month calendar under the input; clicking a day writes the date (yyyy-mm-dd) into the input. */
if (typeof $ == 'undefined') {
	var $ = function(id) { return typeof id == 'string' ? document.getElementById(id) : id; };
}

function CalendarDateSelect(element, options) {
	if (CalendarDateSelect.current) CalendarDateSelect.current.close();
	CalendarDateSelect.current = this;
	this.element = element;
	this.yearRange = (options && options.year_range) || 10;
	var match = /^(\d{4})-(\d{1,2})-(\d{1,2})$/.exec(element.value);
	this.selected = match ? new Date(match[1], match[2] - 1, match[3]) : null;
	var start = this.selected || new Date();
	var rect = element.getBoundingClientRect();
	var div = this.div = document.createElement('div');
	div.className = 'calendar_date_select';
	div.style.cssText = 'position:absolute;z-index:1000;background:#fff;border:1px solid #888;padding:4px;font:12px sans-serif';
	div.style.left = (rect.left + window.pageXOffset) + 'px';
	div.style.top = (rect.bottom + window.pageYOffset) + 'px';
	var self = this;
	div.onclick = function(e) {
		var target = e.target;
		if (target.getAttribute('data-nav')) {
			self.show(self.year, self.month + parseInt(target.getAttribute('data-nav'), 10));
		} else if (target.getAttribute('data-day')) {
			self.pick(parseInt(target.getAttribute('data-day'), 10));
		} else if (target.getAttribute('data-close')) {
			self.close();
		}
		return target.tagName == 'SELECT';
	};
	div.onchange = function(e) {
		self.show(parseInt(e.target.value, 10), self.month);
	};
	document.body.appendChild(div);
	this.show(start.getFullYear(), start.getMonth());
}

CalendarDateSelect.MONTHS = ['January', 'February', 'March', 'April', 'May', 'June', 'July',
	'August', 'September', 'October', 'November', 'December'];

CalendarDateSelect.prototype.show = function(year, month) {
	var first = new Date(year, month, 1);
	this.year = year = first.getFullYear();
	this.month = month = first.getMonth();
	var now = new Date().getFullYear();
	var html = '<a href="#" data-nav="-1">&lt;</a> ' + CalendarDateSelect.MONTHS[month] + ' <select>';
	for (var y = Math.min(now - this.yearRange, year); y <= Math.max(now + this.yearRange, year); y++) {
		html += '<option' + (y == year ? ' selected' : '') + '>' + y + '</option>';
	}
	html += '</select> <a href="#" data-nav="1">&gt;</a> <a href="#" data-close="1">x</a>';
	html += '<table><tr><th>Mo</th><th>Tu</th><th>We</th><th>Th</th><th>Fr</th><th>Sa</th><th>Su</th></tr><tr>';
	var blanks = (first.getDay() + 6) % 7;
	var days = new Date(year, month + 1, 0).getDate();
	for (var i = 0; i < blanks; i++) html += '<td></td>';
	for (var d = 1; d <= days; d++) {
		var sel = this.selected && this.selected.getTime() == new Date(year, month, d).getTime();
		html += '<td><a href="#" data-day="' + d + '"' + (sel ? ' style="font-weight:bold"' : '') + '>' + d + '</a></td>';
		if ((blanks + d) % 7 == 0 && d < days) html += '</tr><tr>';
	}
	this.div.innerHTML = html + '</tr></table>';
};

CalendarDateSelect.prototype.pick = function(day) {
	var pad = function(n) { return (n < 10 ? '0' : '') + n; };
	this.element.value = this.year + '-' + pad(this.month + 1) + '-' + pad(day);
	this.close();
};

CalendarDateSelect.prototype.close = function() {
	if (this.div.parentNode) this.div.parentNode.removeChild(this.div);
	if (CalendarDateSelect.current == this) CalendarDateSelect.current = null;
};
