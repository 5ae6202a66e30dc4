package info.md7.eucrasia.quick

import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import info.md7.eucrasia.R

/**
 * Quick Settings tile. Tap → enqueue the headless quick-log job through [QuickWorker]
 * and show a "done" subtitle; the tile itself always stays inactive.
 */
class QuickTileService : TileService() {

  override fun onStartListening() {
    super.onStartListening()
    show(getString(R.string.tile_subtitle))
  }

  override fun onClick() {
    super.onClick()
    // Wrapped so the same work can run directly or after unlock.
    val job = Runnable {
      QuickWorker.enqueue(applicationContext, action = "water", source = "tile")
      show(getString(R.string.tile_done))
    }
    // Don't log silently behind a secure lock screen: require unlock first.
    if (isSecure) unlockAndRun(job) else job.run()
  }

  private fun show(subtitle: String) {
    // qsTile is null while the tile isn't bound for listening; there is nothing to update then.
    val tile = qsTile ?: return
    // Reset to inactive on every update, so a tap never leaves the tile looking toggled on.
    tile.state = Tile.STATE_INACTIVE
    tile.label = getString(R.string.tile_water)
    // Subtitle API is 29+ only.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      tile.subtitle = subtitle
    }
    tile.updateTile()
  }
}
