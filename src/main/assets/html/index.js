// The functions that GfxEngine calls through "javascript:" URLs. A page reaches the engine
// through the "gfxengine" object (JSEngineBridge): gfxengine.inject(command).

// a value of the page's query, e.g. "mode" of capture.html?mode=copy-credential
function GetParameter(name)
{
	var match = new RegExp("[?&]" + name + "=([^&]*)").exec(location.search);
	return match ? decodeURIComponent(match[1]) : null;
}

// after every load: show the capture mode's prompt, or the unknown screen's name
function main()
{
	var mode = GetParameter("mode");
	if (mode != null)
		ShowElement(mode);

	var screen = GetParameter("screen");
	if (screen != null)
		SetText("screen", screen);
}

// after every load: the pages have no menus of their own, am2server adds them ("addmenu")
function InstallScreenMenus()
{
}

// after every load and rotation: the page fills the window
function AdjustManagedElements()
{
	document.body.style.minHeight = window.innerHeight + "px";
}

function GfxShowAlert(text)
{
	alert(text);
}

function HideElement(id)
{
	var element = document.getElementById(id);
	if (element)
		element.style.display = "none";
}

function ShowElement(id)
{
	var element = document.getElementById(id);
	if (element)
		element.style.display = "";
}

// moves the element one step up, down, left or right
function MoveElement(id, dir)
{
	var element = document.getElementById(id);
	if (!element)
		return;

	var x = parseInt(element.style.left || "0");
	var y = parseInt(element.style.top || "0");
	if (dir == "up") y -= 10;
	else if (dir == "down") y += 10;
	else if (dir == "left") x -= 10;
	else if (dir == "right") x += 10;

	element.style.position = "relative";
	element.style.left = x + "px";
	element.style.top = y + "px";
}

function SetText(id, text)
{
	var element = document.getElementById(id);
	if (element)
		element.textContent = text;
}

// shows the element's child number frame (from 0) and hides its other children
function SetFrame(id, frame)
{
	var element = document.getElementById(id);
	if (!element)
		return;

	var children = element.children;
	for (var i = 0; i < children.length; i++)
		children[i].style.display = (i == parseInt(frame)) ? "" : "none";
}

function SetValue(id, value)
{
	var element = document.getElementById(id);
	if (element)
		element.value = value;
}

// digits that make an emergency number were typed: the engine dials them
function DialEmergency()
{
	gfxengine.inject("emergency");
}
