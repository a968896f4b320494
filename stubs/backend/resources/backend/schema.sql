-- Backend replacement: the store behind the app's PHP endpoints.
CREATE TABLE karyawan (
  id VARCHAR(10) PRIMARY KEY,
  username VARCHAR(50) NOT NULL UNIQUE,
  password VARCHAR(50) NOT NULL,
  fullname VARCHAR(100) NOT NULL,
  divisi VARCHAR(50) NOT NULL,
  jabatan VARCHAR(50) NOT NULL,
  lokasi VARCHAR(100) NOT NULL,
  email VARCHAR(100) NOT NULL,
  nohp VARCHAR(20) NOT NULL
);
CREATE TABLE outlet (
  kode VARCHAR(20) PRIMARY KEY,
  nama VARCHAR(100) NOT NULL,
  longi DOUBLE NOT NULL,
  latti DOUBLE NOT NULL
);
CREATE TABLE pengaturan (
  nama VARCHAR(50) PRIMARY KEY,
  nilai VARCHAR(100) NOT NULL
);
CREATE TABLE jenis_cuti (
  nama VARCHAR(50) PRIMARY KEY,
  kuota_cuti INT NOT NULL
);
CREATE TABLE jenis_izin (
  nama VARCHAR(50) PRIMARY KEY,
  kuota_izin INT NOT NULL
);
-- one row per employee and day: a visit (NORMAL), outside duty (TL) or a report (IJIN, SAKIT, OFF, CUTI)
CREATE TABLE absen (
  id INT AUTO_INCREMENT PRIMARY KEY,
  sales VARCHAR(50) NOT NULL,
  tanggal DATE NOT NULL,
  outlet VARCHAR(20),
  toko VARCHAR(100),
  checkin VARCHAR(10),
  checkout VARCHAR(10),
  status VARCHAR(10) NOT NULL,
  longi VARCHAR(30),
  latti VARCHAR(30),
  longiout VARCHAR(30),
  lattiout VARCHAR(30),
  imagein CLOB,
  imageout CLOB,
  divisi VARCHAR(50),
  jabatan VARCHAR(50),
  limitgps VARCHAR(10),
  differencegps VARCHAR(10)
);
CREATE TABLE absen_eror (
  id INT AUTO_INCREMENT PRIMARY KEY,
  sales VARCHAR(50) NOT NULL,
  tanggal DATE NOT NULL,
  checkin VARCHAR(10),
  checkout VARCHAR(10),
  longi VARCHAR(30),
  latti VARCHAR(30),
  lokasi VARCHAR(100),
  divisi VARCHAR(50),
  jabatan VARCHAR(50)
);
CREATE TABLE cuti (
  id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(10) NOT NULL,
  fullname VARCHAR(100) NOT NULL,
  tgl_pengajuan DATE NOT NULL,
  tgl_awal DATE NOT NULL,
  tgl_akhir DATE NOT NULL,
  lama_cuti INT NOT NULL,
  jenis_cuti VARCHAR(50) NOT NULL,
  keterangan VARCHAR(200),
  divisi VARCHAR(50) NOT NULL,
  tahun VARCHAR(4) NOT NULL,
  status VARCHAR(20) NOT NULL
);
CREATE TABLE catatan (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100) NOT NULL,
  username VARCHAR(50) NOT NULL,
  outlet VARCHAR(20),
  tanggal VARCHAR(20),
  image CLOB NOT NULL
);
