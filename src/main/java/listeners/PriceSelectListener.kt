package listeners

import com.dradarix.nuobei.model.PriceContent
import com.dradarix.nuobei.view.activity.VipActivity

/**
 * What PriceListAdapter reports the selected plan to. VipActivity passes mode 2: the pay button
 * shows the selected plan's price.
 */
class PriceSelectListener(val activity: VipActivity, val mode: Int) {
    fun onSelected(item: PriceContent) {
        activity.binding.restoreButton.text = "立即开通 ¥${item.realMoney}"
    }
}
