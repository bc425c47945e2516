/*
 * A place record whose strings are never null: the five-argument constructor and the setters turn
 * null into an empty string, so equals and writeUTF never get null. serialize and deserialize
 * write and read the six fields in one fixed order using DataOutputStream's modified UTF-8, so the
 * two methods must always change together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One place kept in the favourites or the history destinations: city, i-code, name, address,
 * phone and the top flag.
 */
public class FavoriteItem {
	private String city = "";
	private String ic = "";
	private String name = "";
	private String address = "";
	private String phone = "";
	private boolean top = false;

	public FavoriteItem() {
	}

	public FavoriteItem(String city, String ic, String name, String address, String phone) {
		this.city = city == null ? "" : city;
		this.ic = ic == null ? "" : ic;
		this.name = name == null ? "" : name;
		this.address = address == null ? "" : address;
		this.phone = phone == null ? "" : phone;
	}

	public String getCity() {
		return city;
	}

	public String getIc() {
		return ic;
	}

	// the i-code a nearby search is centred on: the place's own
	public String getRic() {
		return ic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address == null ? "" : address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone == null ? "" : phone;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	// the same place: same i-code and name
	public boolean equals(Object o) {
		if (!(o instanceof FavoriteItem)) {
			return false;
		}
		FavoriteItem other = (FavoriteItem) o;
		// City, address, phone and top are ignored, so two entries that differ only in these count
		// as equal.
		return ic.equals(other.ic) && name.equals(other.name);
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF(city);
		dos.writeUTF(ic);
		dos.writeUTF(name);
		dos.writeUTF(address);
		dos.writeUTF(phone);
		// The top flag is written last, as one byte, and deserialize reads it last too.
		dos.writeBoolean(top);
		dos.close();
		return baos.toByteArray();
	}

	public void deserialize(byte[] data) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		// Fields are read back in the order serialize wrote them. A shorter record ends in an
		// EOFException, and the fields read before it stay set.
		city = dis.readUTF();
		ic = dis.readUTF();
		name = dis.readUTF();
		address = dis.readUTF();
		phone = dis.readUTF();
		top = dis.readBoolean();
		dis.close();
	}
}
