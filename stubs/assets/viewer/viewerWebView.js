/*
 * STAND-IN, not the web viewer: the script of the stand-in page index.html (see there). It
 * reports one load of the model named in the page's query through the bridge LmvWebFragment
 * registers as JSINTERFACE.
 */
(function () {
  var query = {};
  location.search.replace(/^\?/, '').split('&').forEach(function (pair) {
    if (!pair) { return; }
    var i = pair.indexOf('=');
    query[decodeURIComponent(i < 0 ? pair : pair.substring(0, i))] = i < 0 ? '' : decodeURIComponent(pair.substring(i + 1));
  });
  var model = query.document || query.svf || '';
  document.getElementById('model').textContent = model;

  var bridge = window.JSINTERFACE;
  if (!bridge) { return; }
  if (!model) {
    bridge.onError(JSON.stringify({ code: 1, message: 'no model given' }));
    return;
  }
  // Progress states as ProgressController numbers them: 1 loading, 2 rendering.
  bridge.putSheets(query.item || model, model.substring(model.lastIndexOf('/') + 1));
  bridge.setLoadingProgress(1, 100);
  bridge.objectTreeCreated();
  bridge.setLoadingProgress(2, 100);
  bridge.geometryLoaded();
})();
