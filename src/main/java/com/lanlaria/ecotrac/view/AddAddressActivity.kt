/*
 * Lets the user enter a contact name, phone number, region and detail line, then either creates a
 * new address or updates an existing one, depending on the "page" extra. initView reads that extra
 * first. On 2 it copies the passed Address into the form, and on any page it parses the bundled
 * region asset into three nested lists that feed the region picker. The picker writes the chosen
 * names into the province, city and area fields. The save button builds a request from those
 * fields and the text inputs, sends it through the view model on the IO dispatcher, and switches
 * back to the main thread to show the outcome.
 */
package com.lanlaria.ecotrac.view

import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.calronix.zeus.base.ZBaseActivity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.KeyboardUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityAddAddressBinding
import com.lanlaria.ecotrac.entity.Address
import com.lanlaria.ecotrac.entity.AddressReq
import com.lanlaria.ecotrac.entity.PhoneCodeBean
import com.lanlaria.ecotrac.entity.Province
import com.lanlaria.ecotrac.utils.LoginUtils
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.viewmodel.AddAddressViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.io.InputStreamReader

class AddAddressActivity : ZBaseActivity<ActivityAddAddressBinding>() {
    /**
     * Supplies addAddress and modAddress, which are called from an IO coroutine; the returned
     * object's result flag decides success.
     */
    val viewModel: AddAddressViewModel by viewModels()
    /**
     * Filled once by initAreaData in file order. The picker indexes into this list and the two
     * below with the same positions, so all three must stay aligned.
     */
    private val provinces = ArrayList<String>()
    private val cities = ArrayList<List<String>>()
    private val areas = ArrayList<List<List<String>>>()
    /**
     * 1 means add and 2 means modify. On save, any value other than 1 takes the modify path, but
     * only 2 loads an address into the form.
     */
    private var pageType = 1
    override fun needBus(): Boolean = false
    var address:Address? = null //仅在修改地址时有用
    /**
     * These start empty and are set either by setData from the edited address or by a picker
     * choice. saveAddress stops while province is still empty.
     */
    var province = ""
    var city = ""
    var area = ""


    override fun initView() {
        // Defaults to 1 (add) when the extra is absent.
        pageType = intent.getIntExtra("page",1)
        if(pageType==2){
            binding.tvTitle.text = resources.getString(R.string.title_modify_address)
            address = intent.getParcelableExtra<Address>("address")
            // setData runs before initAreaData, so on modify the region fields hold the stored
            // names until the user picks again.
            setData(address!!)
        }
        initAreaData()
        binding.llArea.setOnClickListener {
            showAreaSelectDialog()
        }
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
        binding.tvSave.setOnClickListener {
            if(pageType==1){
                saveAddress()
            }else{
                modAddress()
            }
        }
        // Default dial code text shown until the user picks one from the phone-code list.
        binding.tvAreaCode.text = "+86"
        binding.tvAreaCode.setOnClickListener {
            showPhoneCodePop()
        }
    }

    /**
     * Reads and parses the phone-code asset on every tap, then opens a single-column picker. It
     * returns silently if the asset text is empty or formatting yields no entries.
     */
    private fun showPhoneCodePop() {
        val json = LoginUtils.readAssetsFile(this,"phonecode.json")
        if (TextUtils.isEmpty(json)) return
        val phoneCodes: PhoneCodeBean = Gson().fromJson(json, object : TypeToken<PhoneCodeBean?>() {}.type)
        val phoneCodeList = LoginUtils.formatPhoneCodes(phoneCodes)
        if (phoneCodeList == null || phoneCodeList.isEmpty()) return
        val pickerView = OptionsPickerBuilder(this@AddAddressActivity, OnOptionsSelectListener { options1: Int, option2: Int, options3: Int, v: View? ->
            val tx = phoneCodes.list!![options1].code
            binding.tvAreaCode.text = tx
        }).build<String>()
        // These views of the picker header are looked up only to restyle it: backgrounds are
        // cleared or set to white, and both buttons are recoloured.
        val btnSubmit = pickerView.findViewById(R.id.btnSubmit) as Button
        val btnCancel = pickerView.findViewById(R.id.btnCancel) as Button
        val topBar = pickerView.findViewById(R.id.rv_topbar) as RelativeLayout
        btnSubmit.background = null
        btnCancel.background = null
        topBar.setBackgroundColor(getColor(R.color.color_FFFFFF))
        btnSubmit.setTextColor(Color.parseColor("#FF006FFF"))
        btnCancel.setTextColor(Color.parseColor("#FF006FFF"))
        pickerView.setPicker(phoneCodeList)
        pickerView.show()
    }

    /**
     * Copies the stored fields into the form. The region label joins the three names with single
     * spaces, so province "A", city "B" and area "C" show as "A B C".
     */
    private fun setData(address:Address?) {
        binding.etContact.setText(address?.name);
        binding.etPhone.setText(address?.phone);
        binding.etAddress.setText(address?.addressDetail)
        binding.etTag.setText(address?.addresslabel)
        binding.vSwitch.isChecked = address!!.isDefault
        province = address.provice
        city = address.city
        area = address.area
        binding.tvArea.setText(province + " " + city + " " + area)
    }

    private fun showAreaSelectDialog() {
        val pickerView = OptionsPickerBuilder(this@AddAddressActivity, OnOptionsSelectListener { options1, options2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    province = provinces[options1]
                    // options2 and options3 index the selected province's own city list and that
                    // city's area list, which is why the three lists share one nesting.
                    city = cities[options1][options2]
                    area = areas[options1][options2][options3]
                    binding.tvArea.setText(province + " " + city + " " + area)
                }).setItemVisibleCount(7).build<String>()
        val btnSubmit = pickerView.findViewById(R.id.btnSubmit) as Button
        val btnCancel = pickerView.findViewById(R.id.btnCancel) as Button
        val topBar = pickerView.findViewById(R.id.rv_topbar) as RelativeLayout
        btnSubmit.setBackgroundColor(getColor(R.color.color_FFFFFF))
        btnCancel.setBackgroundColor(getColor(R.color.color_FFFFFF))
        topBar.setBackgroundColor(getColor(R.color.color_FFFFFF))
        btnSubmit.setTextColor(Color.parseColor("#FF96BD0F"))
        btnCancel.setTextColor(Color.parseColor("#FF96BD0F"))
        pickerView.setPicker(provinces, cities, areas)
        pickerView.show()
        // Hides the soft keyboard so it does not cover the picker.
        KeyboardUtils.hideSoftInput(this)
    }

    /**
     * Checks contact, then phone, then detail, shows the message for the first empty one and
     * stops. The region is not checked here; it keeps whatever setData or the picker last set.
     */
    private fun modAddress() {
        val contact = binding.etContact.getText().toString()
        if (contact.isEmpty()) {
            ToastUtils.showMessage(resources.getString(R.string.input_username))
            return
        }
        val phone = binding.etPhone.getText().toString()
        if (binding.etPhone.getText().toString().isEmpty()) {
            ToastUtils.showMessage(resources.getString(R.string.input_phone))
            return
        }
        val detail = binding.etAddress.getText().toString()
        if (detail.isEmpty()) {
            ToastUtils.showMessage(resources.getString(R.string.input_detail_address))
            return
        }
        val tag = binding.etTag.getText().toString()
        val isDefault = binding.vSwitch.isChecked
        // Loading is shown before the coroutine starts and hidden on the main thread in both
        // outcomes.
        showLoading(false)
        lifecycleScope.launch(Dispatchers.IO) {
            // Falls back to id 0 when no address was passed in.
            val id = address?.id ?: 0
            Log.d("修改地址id",id.toString())
            // The country is the localized R.string.country text, not user input.
            val address = Address(id,SpUtils.getUserId(), phone, contact, province, city, area, resources.getString(R.string.country), detail,binding.etTag.text.toString(), isDefault)
            val result = viewModel.modAddress(address)
            withContext(Dispatchers.Main){
                // A null result counts as failure, the same as a false flag.
                if(result?.result == true){
                    ToastUtils.showMessage(resources.getString(R.string.modify_success))
                    // The activity closes only on success; on failure the form stays open for
                    // another try.
                    finish()
                }else{
                    ToastUtils.showMessage(resources.getString(R.string.modify_fail))
                }
                disLoading()
            }
        }
    }

    /**
     * Runs the same checks as modAddress, plus a required region between phone and detail, then
     * posts a new AddressReq.
     */
    private fun saveAddress() {
        val contact = binding.etContact.getText().toString()
        if (contact.isEmpty()) {
            ToastUtils.showMessage(resources.getString(R.string.input_username))
            return
        }
        val phone = binding.etPhone.getText().toString()
        if (binding.etPhone.getText().toString().isEmpty()) {
            ToastUtils.showMessage(resources.getString(R.string.input_phone))
            return
        }
        if (province.isEmpty()) {
            ToastUtils.showMessage(resources.getString(R.string.select_address))
            return
        }
        val detail = binding.etAddress.getText().toString()
        if (detail.isEmpty()) {
            ToastUtils.showMessage(resources.getString(R.string.input_detail_address))
            return
        }
        val tag = binding.etTag.getText().toString()
        val isDefault = binding.vSwitch.isChecked
        showLoading(false)
        lifecycleScope.launch(Dispatchers.IO) {
            // The argument order here differs from the Address constructor in modAddress:
            // isDefault comes before tag.
            val addressReq = AddressReq(SpUtils.getUserId(), phone, contact, province, city, area, resources.getString(R.string.country), detail, isDefault, tag)
            val result = viewModel.addAddress(addressReq)
            withContext(Dispatchers.Main){
                if(result?.result == true){
                    ToastUtils.showMessage(resources.getString(R.string.add_success))
                    finish()
                }else{
                    ToastUtils.showMessage(resources.getString(R.string.add_fail))
                }
                disLoading()
            }
        }
    }

    private fun initAreaData() {
        // Parsed synchronously during initView; the reader, and with it the stream, is closed by
        // use once parsing ends.
        val inputStream: InputStream = this.getResources().getAssets().open("China.json")

        val reader = InputStreamReader(inputStream, Charsets.UTF_8)
        val gson = Gson()
        val type = object : TypeToken<List<Province?>?>() {}.type
        // provinces, cities and areas are filled as parallel lists: index i is one province,
        // cities[i][j] is its j-th city and areas[i][j][k] that city's k-th area. This nesting is
        // the shape the three-level picker expects. A province without a city list, or any entry
        // without a name, throws here.
        val list = reader.use { gson.fromJson<List<Province>>(JsonReader(it), type) }
        // Three passes over the same list keep index i pointing to the same province in every
        // output list.
        for (province in list) {
            provinces.add(province.name!!)
        }
        for (province in list) {
            val cityNames = ArrayList<String>()
            for (city in province.city!!) {
                cityNames.add(city.name!!)
            }
            cities.add(cityNames)
        }
        for (province in list) {
            val cityAreas = ArrayList<List<String>>()
            for (city in province.city!!) {
                // Each city's area list is added as parsed, giving areas[i][j] for province i,
                // city j.
                cityAreas.add(city.area)
            }
            areas.add(cityAreas)
        }
    }

    /**
     * Nothing is loaded here; all setup happens in initView.
     */
    override fun initData() {

    }
}
